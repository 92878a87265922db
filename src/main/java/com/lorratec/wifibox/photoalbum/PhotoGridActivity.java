/*
 * Shows the images of the folder chosen by mApplication.selectedfolderId in a grid, backed by a
 * list of file paths built from that folder's ImageInfo entries. As the grid scrolls, bitmaps in
 * the static gridviewBitmapCaches whose paths lie outside the visible range are removed and
 * recycled; onDestroy does the same for every path. Tapping a cell stores its position in
 * mApplication.selectPhoto and opens PictureViewActivity. When mApplication.isRefreshPhoto is set
 * on return, the paths are rebuilt and the adapter is refreshed.
 */
package com.lorratec.wifibox.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoGridActivity extends Activity implements AbsListView.OnScrollListener {

	GridView photoGridView;
	MyApplication mApplication;
	List<ImageInfo> images;
	private List<String> paths;
	private TextView id_tv_left;
	private TextView id_tv_center;
	private ImageView id_iv_back;

	/**
	 * Static, so it outlives this activity and is shared by every instance. Its keys are file
	 * paths taken from paths.
	 */
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>();

	PhotoGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photogrid);

		mApplication = (MyApplication) getApplication();
		initview();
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

	private void initview() {
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		
		id_tv_left.setOnClickListener(clickListener);
		id_iv_back.setOnClickListener(clickListener);
		
		id_tv_left.setText("返回");
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);
		
		// finish() does not return, so leave right after it when this check fails.
		if (mApplication.selectedfolderId == -1 || mApplication.folders == null
				|| mApplication.folders.get(mApplication.selectedfolderId) == null) {
			finish();
			return;
		}
		// selectedfolderId is the list position set by PhotoExploreActivity when a folder row was
		// tapped.
		id_tv_center.setText(mApplication.folders.get(mApplication.selectedfolderId).name);
		photoGridView = (GridView) findViewById(R.id.photo_grid);
		initData();
		// initData has to build paths before the adapter is created from it.
		adapter = new PhotoGridAdapter(PhotoGridActivity.this, paths);
		photoGridView.setAdapter(adapter);
		photoGridView.setOnScrollListener(this);
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The grid position equals the index into the folder's images, since paths was
				// built in the same order. PictureViewActivity reads this index back to choose its
				// first image.
				mApplication.selectPhoto = position;
				Intent intent = new Intent(PhotoGridActivity.this,
						PictureViewActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		if (mApplication.selectedfolderId != -1) {
			images = mApplication.folders.get(mApplication.selectedfolderId).images;
			paths = new ArrayList<String>();
			for (ImageInfo image : images) {
				paths.add(image.path);
			}

		} else {
			paths = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PictureViewActivity sets selectedfolderId to -1 after deleting a folder's last photo, so
		// the grid closes on return.
		if (mApplication.selectedfolderId == -1) {
			finish();
			return;
		}
		// The flag is set after a deletion in PictureViewActivity. Clearing it here keeps later
		// resumes from rebuilding the paths again.
		if (mApplication.isRefreshPhoto) {
			initData();
			adapter.refreshData(paths);
			mApplication.isRefreshPhoto = false;
		}
	}

	/**
	 * Covers indexes of paths from fromPosition inclusive to toPosition exclusive, and skips any
	 * index with no cached bitmap. For example, (0, 3) checks paths 0, 1 and 2.
	 */
	private void recycleBitmapCaches(int fromPosition, int toPosition) {
		Bitmap delBitmap = null;
		for (int del = fromPosition; del < toPosition; del++) {
			delBitmap = gridviewBitmapCaches.get(paths.get(del));
			if (delBitmap != null) {
				// 从缓存中移除该项并销毁图片
				gridviewBitmapCaches.remove(paths.get(del));
				delBitmap.recycle();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 清楚缓存
		recycleBitmapCaches(0, firstVisibleItem);
		// Example: with item 10 first visible, 12 items visible and 40 in total, positions 0 to 9
		// and 22 to 39 are recycled, keeping 10 to 21.
		recycleBitmapCaches(firstVisibleItem + visibleItemCount, totalItemCount);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清楚缓存
		if (paths != null) {
			// paths is null when initData ran with selectedfolderId set to -1.
			recycleBitmapCaches(0, paths.size());
		}
	}
}
