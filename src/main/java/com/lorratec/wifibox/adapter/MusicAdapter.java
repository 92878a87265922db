/*
 * Fills one song row for each DanceInfo in the list. getView inflates item_entry only for new
 * rows, keeps the name and check views in a ViewHolder tag for reuse, and sets both from the
 * DanceInfo at that position. The check mark shows on every entry whose isVisble() is true. The
 * caller decides how many rows look checked by setting those flags and then refreshing the list.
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
import com.lorratec.wifibox.beans.DanceInfo;
import com.lorratec.wifibox.utils.Utils;

import java.util.List;

/**
 * Song rows for choosing dance music: the song name, and a check mark on the row whose
 * DanceInfo is marked visible.
 */
public class MusicAdapter extends BaseAdapter {
	private List<DanceInfo> mList;
	private LayoutInflater inflater;

	public MusicAdapter(List<DanceInfo> list, Context context) {
		mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than a crash.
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
			convertView = inflater.inflate(R.layout.item_entry, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.id_tv_music);
			holder.checked = (ImageView) convertView.findViewById(R.id.id_iv_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DanceInfo info = mList.get(position);
		holder.name.setText(Utils.getFileNameNoEx(info.getName()));
		// INVISIBLE rather than GONE keeps the mark's space in the row, so the row's layout does
		// not shift when the mark is toggled.
		holder.checked.setVisibility(info.isVisble() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView checked;
	}
}
