/*
 * Shows a grid of photo thumbnails for a list of file paths. getView reuses the cell's ImageView
 * through its tag and looks the path up in PhotoGridActivity's static gridviewBitmapCaches map. It
 * decodes the file only when no usable bitmap is cached. refreshData swaps in a new path list and
 * asks the grid to redraw.
 */
package com.lorratec.wifibox.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorratec.wifibox.R;
import com.lorratec.wifibox.utils.BitmapUtils;
import com.lorratec.wifibox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of one folder's photos. Decoded bitmaps go into PhotoGridActivity's cache, which
 * recycles those that scroll out of view.
 */
public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> paths;
	private int thumbSize;

	public PhotoGridAdapter(Context context, List<String> paths) {
		this.context = context;
		// A null list is replaced by an empty one, so getCount and getView never see null.
		this.paths = paths == null ? new ArrayList<String>() : paths;
		thumbSize = Utils.dip2px(context, 100);
	}

	public void refreshData(List<String> paths) {
		this.paths = paths == null ? new ArrayList<String>() : paths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photogrid, parent, false);
			image = (ImageView) convertView.findViewById(R.id.photo_iv);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		String path = paths.get(position);
		Bitmap bitmap = PhotoGridActivity.gridviewBitmapCaches.get(path);
		// A cached bitmap that was recycled can no longer be drawn, so it is decoded again and
		// replaces the cache entry.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapUtils.decodeSampledBitmapFromFd(path, thumbSize, thumbSize);
			if (bitmap != null) {
				PhotoGridActivity.gridviewBitmapCaches.put(path, bitmap);
			}
		}
		// If decoding fails, the bitmap is null, and the reused ImageView is cleared instead of
		// keeping the previous cell's picture.
		image.setImageBitmap(bitmap);
		return convertView;
	}
}
