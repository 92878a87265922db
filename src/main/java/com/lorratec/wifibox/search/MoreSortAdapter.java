package com.lorratec.wifibox.search;

import android.content.Context;

import com.lorratec.wifibox.R;

import java.util.List;

/**
 * Rows of a category list (MoreActivity): the search list's rows, in the item_more layout.
 */
public class MoreSortAdapter extends SortAdapter {

	public MoreSortAdapter(Context mContext, List<SortModel> list) {
		super(mContext, list);
	}

	/**
	 * Only the layout differs, so item_more must also hold the title and catalog views.
	 */
	@Override
	protected int rowLayout() {
		return R.layout.item_more;
	}
}
