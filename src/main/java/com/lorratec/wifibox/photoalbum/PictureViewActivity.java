/*
 * Full-screen viewer over the selected folder's images, using a PicGallery fed by GalleryAdapter
 * and starting at mApplication.selectPhoto. Bitmaps decoded by the adapter sit in the static
 * galleryBitmapCaches keyed by path. Selection changes recycle the entries two positions away, and
 * onDestroy recycles and clears all of them. A single tap toggles the delete button and a double
 * tap toggles the zoom of the selected MyImageView. Confirming a delete removes the file, rescans
 * the album and sets the next selection, then either refreshes the gallery or, if the folder is
 * now empty, returns to the folder list.
 */
package com.lorratec.wifibox.photoalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.dialog.SweetAlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PictureViewActivity extends FragmentActivity{
	private final static String TAG = "PictureViewFra";

	/**
	 * Static, so they keep the last values measured by initViews for any reader.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	private PicGallery gallery;
	private GalleryAdapter mAdapter;
	private MyApplication mApplication;
	private TextView deltv;
	
	private boolean mTweetShow=false;
	private SweetAlertDialog dialog;
	private boolean isDelShow = false;
	
	/**
	 * Shared with GalleryAdapter, which stores each decoded bitmap here keyed by file path.
	 */
	public static Map<String, Bitmap> galleryBitmapCaches = new HashMap<String, Bitmap>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_view_activity);
		initViews();
	}

	private void initViews() {
		screenWidth = this.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		screenHeight = this.getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		mApplication = (MyApplication) this.getApplication();
		deltv = (TextView) findViewById(R.id.delete_btn);
		gallery = (PicGallery) findViewById(R.id.pic_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setDetector(new GestureDetector(this, new MySimpleGesture()));
		// Shows the folder chosen in PhotoExploreActivity. The adapter keeps its own copy of the
		// image list.
		mAdapter = new GalleryAdapter(this, mApplication.folders.get(mApplication.selectedfolderId).images);
		gallery.setAdapter(mAdapter);
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only positions with at least two images on each side take part. Example: with 10
				// images, selecting 5 recycles positions 3 and 7, while selecting 2 or 8 recycles
				// nothing.
				if (arg2 > 2 && arg2 < mApplication.folders.get(mApplication.selectedfolderId).images.size() - 2) {
					recyclebitmap(arg2 - 2);
					recyclebitmap(arg2 + 2);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// selectPhoto is the grid position tapped in PhotoGridActivity.
		gallery.setSelection(mApplication.selectPhoto);
		
		deltv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new SweetAlertDialog(PictureViewActivity.this,
						3);
				dialog.setContentText("确定删除此图片？")
						.setTitleText("提示")
						.setCancelText("取消")
						.setConfirmText("删除")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										// GalleryAdapter makes the item id equal to the position,
										// so this is the index of the shown image.
										long index = gallery.getSelectedItemId();
										
										File file = new File(mApplication.folders.get(mApplication.selectedfolderId).images.get((int) index).path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
										recyclebitmap((int) index);
										// If the only image was deleted, both ids are cleared so
										// the other screens close. Deleting the last position
										// wraps to the first image; otherwise the same index is
										// kept. Example: with 5 images, deleting index 4 selects
										// 0, and deleting index 2 selects 2.
										if (index == 0 && gallery.getCount() == 1) {
											mApplication.selectedfolderId = -1;
											mApplication.selectPhoto = -1;
										} else if (index == gallery.getCount() - 1) {
											mApplication.selectPhoto = 0;
										} else {
											mApplication.selectPhoto = (int) index;
										}
										// The album is rescanned before the folder's images are
										// read again for refresh. isRefreshPhoto tells
										// PhotoGridActivity to rebuild its paths on resume.
										mApplication.scanPhotoAlbum();
										mApplication.isRefreshPhoto = true;
										if (mApplication.selectPhoto == -1) {
											// Once the folder is emptied, the folder list is
											// opened. PhotoGridActivity also finishes on resume,
											// because selectedfolderId is -1.
											Intent i = new Intent(PictureViewActivity.this,PhotoExploreActivity.class);
											startActivity(i);
											finish();
										} else {
											mAdapter.refresh(mApplication.folders.get(mApplication.selectedfolderId).images);
											gallery.setSelection(mApplication.selectPhoto);
										}
										isDelShow = false;
										deltv.setVisibility(View.INVISIBLE);
										dialog.dismiss();
									}
								})
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										dialog.dismiss();
									}
								}).show();
			}
		});
	}
	

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (isDelShow) {
				isDelShow = false;
				deltv.setVisibility(View.INVISIBLE);
			}else{
				isDelShow = true;
				deltv.setVisibility(View.VISIBLE);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View v = gallery.getSelectedView();
			if(v instanceof MyImageView){
				MyImageView image = (MyImageView)v;
				
				// A double tap switches between the minimum zoom and half the maximum zoom.
				if(image.getScale() > image.getMiniZoom()){
					image.zoomTo(image.getMiniZoom());
				}else{
					image.zoomTo(image.getMaxZoom() / 2);
				}
			}
			return true;
		}
	}
	
	/**
	 * Looks up the cached bitmap for the image at position in the selected folder, and removes and
	 * recycles it only if it has not already been recycled. position must be a valid index into
	 * that folder's images.
	 */
	private void recyclebitmap( int position) {
		Bitmap bmp = galleryBitmapCaches.get(mApplication.folders.get(mApplication.selectedfolderId).images.get(position).path);
		if (bmp != null && !bmp.isRecycled()) {
			galleryBitmapCaches.remove(mApplication.folders.get(mApplication.selectedfolderId).images.get(position).path);
			bmp.recycle();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles every bitmap still cached, including those never removed on selection, then
		// empties the static map so the next viewer starts with an empty cache.
		if (galleryBitmapCaches != null && galleryBitmapCaches.size() > 0) {
			for (Bitmap bitmap : galleryBitmapCaches.values()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			galleryBitmapCaches.clear();
		}
	}
}
