package com.lorratec.wifibox.adapter;

import android.support.v4.app.FragmentManager;

import com.lorratec.wifibox.fragments.BaseContainerFragment;

import java.util.List;

/**
 * Pages of the main screen: one container fragment per tab, in list order.
 */
public class ViewPagerAdapter extends ViewPagerDriverAdapter {

	/**
	 * Pages exactly like ViewPagerDriverAdapter; only the list type is narrowed to container
	 * fragments.
	 */
	public ViewPagerAdapter(FragmentManager fm, List<BaseContainerFragment> list) {
		super(fm, list);
	}
}
