package com.lorratec.wifibox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a pager screen (driving, manual connect), one fragment each, in list order.
 */
public class ViewPagerDriverAdapter extends FragmentPagerAdapter {
	private List<? extends Fragment> mList;

	public ViewPagerDriverAdapter(FragmentManager fm, List<? extends Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
		// position yet.
		return mList.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return mList == null ? 0 : mList.size();
	}
}
