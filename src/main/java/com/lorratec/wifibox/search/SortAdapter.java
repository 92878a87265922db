package com.lorratec.wifibox.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorratec.wifibox.R;

import java.util.List;

/**
 * Rows of the search list: each shows the file name, and the first row of each letter also shows
 * that letter as a catalog heading.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private final Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Swaps in a new (for example filtered) list and redraws.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<SortModel> getList() {
		return list;
	}

	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(rowLayout(), null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// The heading shows only on the first row carrying that letter, so letters group under one
		// heading only when the list is sorted by letter.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(model.getName());
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * The char code of the letter the row at position files under.
	 */
	private int getSectionForPosition(int position) {
		// The char code, e.g. 65 for "A". The sort letters must not be empty.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The first row filed under the letter with this char code, or -1 when there is none.
	 */
	public int getPositionForSection(int section) {
		// A linear scan, so each getView costs time in proportion to the list's length.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// The sort letter is upper-cased before comparing.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/** The layout of one row. */
	protected int rowLayout() {
		return R.layout.item_search;
	}
}
