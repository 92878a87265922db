package com.lorratec.wifibox.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorratec.wifibox.fragments.BaseContainerFragment;

import java.util.List;

/**
 * Pages of the main screen: one container fragment per tab, in list order.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private List<BaseContainerFragment> mList;

	public ViewPagerAdapter(FragmentManager fm, List<BaseContainerFragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
}
