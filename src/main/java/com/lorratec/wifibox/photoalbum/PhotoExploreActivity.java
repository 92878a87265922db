/*
 * Lists the photo folders held by MyApplication. Each row shows the folder name, its image count
 * and a thumbnail of its first image, downsampled toward 80dp. onCreate runs
 * mApplication.scanPhotoAlbum through initData before the adapter is built, and onResume calls
 * refreshData so the rows match the current folder list. Tapping a row stores its position in
 * mApplication.selectedfolderId and opens PhotoGridActivity, which reads that id back to pick the
 * folder.
 */
package com.lorratec.wifibox.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.utils.BitmapUtils;
import com.lorratec.wifibox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoExploreActivity extends Activity{
	
	private ListView photoListView;
	private TextView id_tv_left;
	private TextView id_tv_center;
	private ImageView id_iv_back;
	/**
	 * Holds only the most recently decoded row thumbnail, and onDestroy recycles just that one.
	 */
	private Bitmap tempBitmap;
	
	private listBaseAdapter adapter;
	private MyApplication mApplication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoexplore);
		mApplication = (MyApplication) getApplication();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// adapter is built in onCreate, which always runs before the first onResume, so it is
		// never null here.
		adapter.refreshData();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_iv_back:
			case R.id.id_tv_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		
		id_tv_left.setOnClickListener(clickListener);
		id_iv_back.setOnClickListener(clickListener);
		
		id_tv_left.setText(R.string.text_tab_take);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);
		id_tv_center.setText("bogo相册");
		
		photoListView = (ListView) findViewById(R.id.folder_lv);
		// The scan has to run before the adapter is created, because listBaseAdapter copies
		// mApplication.folders when it is constructed.
		initData();
		adapter = new listBaseAdapter();
		photoListView.setAdapter(adapter);
		photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used directly as an index into mApplication.folders, so it
				// is only valid while that list keeps the order shown.
				mApplication.selectedfolderId = position;
				Intent intent = new Intent(PhotoExploreActivity.this,PhotoGridActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		mApplication.scanPhotoAlbum();
	}

	class listBaseAdapter extends BaseAdapter{
		List<FolderInfo> list = new ArrayList<FolderInfo>(mApplication.folders);
        
		public void refreshData(){
        	// The redraw picks up whatever mApplication.folders holds now, because the row methods
        	// read it directly.
        	list = new ArrayList<FolderInfo>(mApplication.folders);
        	notifyDataSetChanged();
        }
        
		@Override
		public int getCount() {
			return mApplication.folders.size();
		}

		@Override
		public Object getItem(int position) {
			return mApplication.folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Recycled rows carry their
			// ViewHolder in the tag, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoExploreActivity.this).inflate(R.layout.item_photofolder, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mApplication.folders.get(position).name);
			// The displayed count comes from images.size(), not from the count field.
			int size = mApplication.folders.get(position).images.size();
			holder.count.setText("("+size+"张)");
			
			// Decodes the first image of the folder, scaled toward 80dp by 80dp converted to
			// pixels for this screen. This assumes every folder has at least one image.
			tempBitmap = BitmapUtils.decodeSampledBitmapFromFd(mApplication.folders.get(position).images.get(0).path, 
					Utils.dip2px(PhotoExploreActivity.this, 80),Utils.dip2px(PhotoExploreActivity.this, 80));
			// tempBitmap is overwritten for every row drawn.
			holder.image.setImageBitmap(tempBitmap);
			return convertView;
		}

        class ViewHolder {
            public ImageView image;
            public TextView name;
            public TextView count;
            
            public ViewHolder(View view) {
                image = (ImageView) view.findViewById(R.id.image_iv);
                name = (TextView) view.findViewById(R.id.foldername_tv);
                count = (TextView) view.findViewById(R.id.count_tv);
            }
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the last decoded thumbnail and clears the field so it is not recycled twice.
		if(tempBitmap!=null && !tempBitmap.isRecycled()){
			tempBitmap.recycle();
			tempBitmap = null;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
