/*
 * Supplies the picture gallery with one MyImageView per ImageInfo. getView decodes each file at
 * full size on the calling thread and records the bitmap in
 * PictureViewActivity.galleryBitmapCaches under its path, so that activity can recycle it later.
 * Each view built for a path is tagged with that path and kept in imageViews, replacing older
 * views with the same tag. The handler uses that tag to find views and swap in a bitmap delivered
 * by message. refresh copies the new list and redraws.
 */
package com.lorratec.wifibox.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.lorratec.wifibox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
	  private List<ImageInfo> mItems;
	  private ArrayList<MyImageView> imageViews = new ArrayList<MyImageView>();
	  private Context context;
	  
	  public GalleryAdapter(Context context,List<ImageInfo> data){
		  this.context = context;
		  // Copies the list, so later changes to the caller's list do not reach the adapter until
		  // refresh is called.
		  mItems = new ArrayList<ImageInfo>(data);
	  }
	  
	  public void refresh(List<ImageInfo> data) {
		   mItems = new ArrayList<ImageInfo>(data);
		   notifyDataSetChanged();
	  }
	  
	  @Override
	  public int getCount() {
	   return mItems != null ? mItems.size() : 0;
	  }

	  @Override
	  public Object getItem(int position) {
	   return mItems != null ? mItems.get(position) : null;
	  }

	  @Override
	  public long getItemId(int position) {
	   return position;
	  }
	  
	  /**
	   * Bound to the looper of the thread that builds the adapter. It expects msg.obj to be a
	   * Bitmap and a "url" string in the data bundle, and sets the bitmap on every tracked view
	   * tagged with that url.
	   */
	  private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				Bitmap bitmap =(Bitmap)msg.obj;
				String url = msg.getData().getString("url");
				if(imageViews != null){
					for(int i=0;i<imageViews.size();i++){ 
						// Tags are never null here, because a view enters imageViews only after
						// setTag(url).
						if(((MyImageView)imageViews.get(i)).getTag().equals(url)){
							((MyImageView)imageViews.get(i)).setImageBitmap(bitmap);
						}
					}				
				}
			};
		};
		
	  /**
	   * Holds the most recently decoded bitmap across calls to getView.
	   */
	  private Bitmap bmp = null;
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	   // A new view is built on every call and convertView is never reused, so each call decodes
	   // the file again.
	   convertView = new MyImageView(context);
	   ((MyImageView)convertView).setLayoutParams(new Gallery.LayoutParams(
		 Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
	    String url = mItems.get(position).path;
	    if(url!=null){
	    	// Decodes the whole file with no downsampling. A file that can't be decoded yields
	    	// null, and that null is still stored in the cache.
	    	bmp = BitmapFactory.decodeFile(url);
			PictureViewActivity.galleryBitmapCaches.put(url, bmp);
			((MyImageView)convertView).setTag(url);
	    	if(bmp != null){
	    		((MyImageView)convertView).setImageBitmap(bmp);
		    }else{
		    	Utils.Toast(context, "照片错误！");
		    	((MyImageView)convertView).setBackgroundColor(0xFF000000);
		    }
	    	System.gc();
	    	// Older views showing the same path are dropped from this list before the new view is added.
	    	for(int i=imageViews.size()-1;i>=0;i--){
	    		if(url.equals(imageViews.get(i).getTag())){
	    			imageViews.remove(i);
	    		}
	    	}
	    	if(!imageViews.contains(convertView)){
	    		imageViews.add((MyImageView)convertView);
	    	}
	    }
	   return convertView;
	   }
	 }
