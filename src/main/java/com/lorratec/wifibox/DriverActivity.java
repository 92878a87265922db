/*
 * Hosts three pages (built-in paths, custom paths and remote control) in a NoScrollViewPager
 * backed by InsideFragment, CustomFragment and RemoteFragment at indices 0, 1 and 2. Tapping a
 * tab's text switches the page, highlights that tab and slides an indicator line. A set of boolean
 * flags records the current tab and the tab just left, so the animation starts from the right
 * place. Choosing the remote tab and leaving the screen send broadcasts under
 * android.intent.action.MAIN with msg 52; the exit adds a second broadcast with cmd 500.
 */
package com.lorratec.wifibox;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratec.wifibox.adapter.ViewPagerDriverAdapter;
import com.lorratec.wifibox.fragments.CustomFragment;
import com.lorratec.wifibox.fragments.InsideFragment;
import com.lorratec.wifibox.fragments.RemoteFragment;
import com.lorratec.wifibox.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class DriverActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Exactly one of isInner, isCustom and isRemote is true after any tab tap. They stop a tap on
	 * the already active tab from replaying the animation.
	 */
	private boolean isInner = true;

	private TextView id_tv_in_path, id_tv_custom_path, id_tv_remote;
	private ImageView id_iv_line, id_iv_back;
	private TextView id_tv_center, id_tv_left;
	private NoScrollViewPager viewPagerDriver;
	private List<Fragment> fragmentList;
	private Fragment fragment;
	private ViewPagerDriverAdapter adapter;
	private TranslateAnimation animation;
	private MyApplication application;
	private boolean isCustom = false;
	private boolean isRemote = false;

	/**
	 * These flags record which tab was left and so choose the indicator's start position. For
	 * example, after inner then custom, isCustomScrollToRemote is true and isInScrollToRemote is
	 * false, so a following remote tap takes the w / 2 to w / 2 branch.
	 */
	private boolean isInScrollToCustom = true;
	private boolean isInScrollToRemote = true;
	private boolean isCustomScrollToRemote = false;
	private boolean isBackToCustom;
	private boolean isBackToInner;
	private boolean isBackRemoteToCustom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver);
		application = (MyApplication) getApplication();
		// Registers this activity with the application.
		application.addActivity(this);
		init();
	}

	private void init() {
		id_tv_in_path = (TextView) findViewById(R.id.id_tv_in_path);
		id_tv_custom_path = (TextView) findViewById(R.id.id_tv_custom_path);
		id_tv_remote = (TextView) findViewById(R.id.id_tv_remote);
		id_tv_in_path.setOnClickListener(this);
		id_tv_custom_path.setOnClickListener(this);
		id_tv_remote.setOnClickListener(this);

		id_iv_line = (ImageView) findViewById(R.id.id_iv_line);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_iv_back.setVisibility(View.VISIBLE);
		id_tv_left.setVisibility(View.VISIBLE);
		id_tv_left.setText(R.string.head_center_bogo);
		id_tv_center.setText(R.string.main_driver_text);
		id_iv_back.setOnClickListener(this);
		id_tv_left.setOnClickListener(this);
		viewPagerDriver = (NoScrollViewPager) findViewById(R.id.viewPagerDriver);
		fragmentList = new ArrayList<Fragment>();
		fragment = new InsideFragment();
		fragmentList.add(fragment);
		fragment = new CustomFragment();
		fragmentList.add(fragment);
		fragment = new RemoteFragment();
		fragmentList.add(fragment);
		// The order of pages in fragmentList fixes the indices that changImage passes to
		// setCurrentItem.
		adapter = new ViewPagerDriverAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPagerDriver.setAdapter(adapter);
		viewPagerDriver.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		// w is the screen width in pixels, so w / 2 is the indicator's second position; on a
		// 1080-pixel screen the line moves between 0 and 540.
		int w = getWidth();
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.putExtra("msg", 52);
		intent.putExtra("cmd", 203);
		switch (v.getId()) {
		case R.id.id_tv_in_path:
			offLine();
			isInScrollToCustom = true;
			isInScrollToRemote = true;
			isRemote = false;
			isCustom = false;
			isBackToCustom = false;
			if (!isInner) {
				if (isBackToInner) {
					translateAnim(w / 2, 0, 0, 0);
				} else if (isBackRemoteToCustom) {
					translateAnim(w / 2, 0, 0, 0);
				}
				isInner = true;
				changImage(0);
			}
			break;
		case R.id.id_tv_custom_path:
			offLine();
			isInner = false;
			isRemote = false;
			isBackToInner = true;
			isBackRemoteToCustom = false;
			isCustomScrollToRemote = true;
			isInScrollToRemote = false;
			if (!isCustom) {
				if (isInScrollToCustom) {
					translateAnim(0, w / 2, 0, 0);
				} else if (isBackToCustom) {
					translateAnim(w / 2, w / 2, 0, 0);
				}
				isCustom = true;
				changImage(1);
			}
			break;
		case R.id.id_tv_remote:
			// The msg 52 / cmd 203 broadcast goes out on every remote tap, and again inside the
			// branch below when the tab actually changes.
			sendBroadcast(intent);
			offLine();
			isInner = false;
			isCustom = false;
			isBackToCustom = true;
			isBackToInner = false;
			isBackRemoteToCustom = true;
			isInScrollToCustom = false;
			if (!isRemote) {
				if (isInScrollToRemote) {
					translateAnim(0, w / 2, 0, 0);
				} else if (isCustomScrollToRemote) {
					translateAnim(w / 2, w / 2, 0, 0);
				}

				isRemote = true;
				changImage(2);
				sendBroadcast(intent);
			}
			break;
		case R.id.id_iv_back:
		case R.id.id_tv_left:
			// Exit sends the cmd 203 broadcast and then one with cmd 500, both before finish is
			// called.
			sendBroadcast(intent);
			Intent i = new Intent("android.intent.action.MAIN");
			i.putExtra("msg", 52);
			i.putExtra("cmd", 500);
			sendBroadcast(i);
			finish();
			break;
		default:
			break;
		}
	}

	private void offLine() {
		if (!application.isOffLine()) {
		}
	}

	/**
	 * Switches the pager to the given index, paints that tab ghostwhite and paints the other two
	 * gray; an index outside 0 to 2 changes nothing.
	 */
	private void changImage(int index) {
		if (index == 0) {
			viewPagerDriver.setCurrentItem(0);
			id_tv_in_path.setTextColor(getResources().getColor(R.color.ghostwhite));
			id_tv_custom_path.setTextColor(getResources().getColor(R.color.gray));
			id_tv_remote.setTextColor(getResources().getColor(R.color.gray));

		} else if (index == 1) {
			viewPagerDriver.setCurrentItem(1);
			id_tv_in_path.setTextColor(getResources().getColor(R.color.gray));
			id_tv_custom_path.setTextColor(getResources().getColor(R.color.ghostwhite));
			id_tv_remote.setTextColor(getResources().getColor(R.color.gray));
		} else if (index == 2) {
			viewPagerDriver.setCurrentItem(2);
			id_tv_in_path.setTextColor(getResources().getColor(R.color.gray));
			id_tv_custom_path.setTextColor(getResources().getColor(R.color.gray));
			id_tv_remote.setTextColor(getResources().getColor(R.color.ghostwhite));
		}
	}

	private int getWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		return width;
	}

	/**
	 * TranslateAnimation reads its four ints as fromXDelta, toXDelta, fromYDelta and toYDelta, so
	 * the second argument here is the end X despite its name. translateAnim(0, w / 2, 0, 0) slides
	 * the line from 0 to w / 2, and translateAnim(w / 2, w / 2, 0, 0) holds it at w / 2.
	 * Fill-after keeps the line at the end point once the 300 ms run finishes.
	 */
	private void translateAnim(int fromX, int fromY, int toX, int toY) {
		animation = new TranslateAnimation(fromX, fromY, toX, toY);
		animation.setDuration(300);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		id_iv_line.startAnimation(animation);
	}


	@Override
	protected void onResume() {
		// Hands the remote tab view to the application's isActiveShowPop on each resume.
		super.onResume();
		((MyApplication) getApplication()).isActiveShowPop(id_tv_remote);
	}
	@Override
	protected void onPause() {
		super.onPause();
		application.isAppOnForeground();
	}
}
