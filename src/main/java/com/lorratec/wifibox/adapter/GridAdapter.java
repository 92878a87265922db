/*
 * Turns a list of maps into grid cells. getView inflates item_gridview only when the grid offers
 * no view to reuse, keeps the image and text views in a ViewHolder stored as the view's tag, and
 * fills them from the map at that position. Each map needs an Integer resource id under
 * "list_image". The "list_text" value goes through String.valueOf, so any object prints, and a
 * missing value shows as "null".
 */
package com.lorratec.wifibox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratec.wifibox.R;

import java.util.HashMap;
import java.util.List;

/**
 * Grid cells from maps holding an image resource id under "list_image" and a name under
 * "list_text".
 */
public class GridAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> mList;
	private LayoutInflater inflater;

	public GridAdapter(List<HashMap<String, Object>> list, Context context) {
		mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of a NullPointerException.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.id_image);
			holder.text = (TextView) convertView.findViewById(R.id.id_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = mList.get(position);
		// The cast unboxes the map value, so a missing "list_image" key or a value that is not an
		// Integer throws here.
		holder.image.setImageResource((Integer) map.get("list_image"));
		holder.text.setText(String.valueOf(map.get("list_text")));
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView text;
	}
}
