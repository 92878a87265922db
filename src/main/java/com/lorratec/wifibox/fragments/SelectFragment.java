/*
 * Shows the welcome screen with the header elements hidden. When the access-point area is tapped,
 * it broadcasts a message and records connection type 1 both on the application object and through
 * SPUtils. The view fields are filled through the injection annotations. onActivityCreated stores
 * the application object that the click handler later uses, so it must run before any click.
 */
package com.lorratec.wifibox.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.utils.SPUtils;

@InjectContentView(layout = R.layout.fragment_select)
public class SelectFragment extends Fragment {
	/**
	 * Set in onActivityCreated and read by onClickAP, so clicks are expected only after that
	 * callback.
	 */
	private MyApplication application;
	@InjectView(id = R.id.id_ll_ap)
	private LinearLayout id_ll_ap;
	@InjectView(id = R.id.id_iv_back)
	private ImageView id_iv_back;
	@InjectView(id = R.id.id_tv_first)
	private TextView id_tv_first;
	@InjectView(id = R.id.id_tv_second)
	private TextView id_tv_second;
	@InjectView(id = R.id.id_tv_center)
	private TextView id_tv_center;
	@InjectView(id = R.id.id_tv_left)
	private TextView id_tv_left;
	@InjectView(id = R.id.id_tv_tips2)
	private TextView id_tv_tips2;
	@InjectView(id = R.id.id_tv_tips)
	private TextView id_tv_tips;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTextView();
		application = (MyApplication) activity.getApplication();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 页面初始化
	 */
	private void setTextView() {
		String selectValue = (String) SPUtils.get(getActivity(), "select",
				"false");
		// The first title, back icon and left text use GONE, but the second title and second tips
		// use INVISIBLE, so those two still take up their space in the layout.
		id_tv_first.setVisibility(View.GONE);
		id_tv_second.setVisibility(View.INVISIBLE);
		id_tv_tips2.setVisibility(View.INVISIBLE);
		id_tv_center.setText(R.string.text_welcome);
		id_iv_back.setVisibility(View.GONE);
		id_tv_left.setVisibility(View.GONE);

	}


	@InjectClick(id = R.id.id_ll_ap)
	private void onClickAP(View sender) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Sent as an implicit ACTION_MAIN broadcast; receivers of that action tell requests apart
		// by the integer under "msg", here 0x30.
		intent.putExtra("msg", 0x30);
		activity.sendBroadcast(intent);
		application.setConnType(1);
		// The connection type is set in memory on the application and also written under the
		// "conn" key.
		SPUtils.put(activity, "conn", 1);

	}

	/**
	 * Sends the same broadcast, msg 0x35, for both the back icon and the left text; taps on any
	 * other view id do nothing.
	 */
	class backClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_iv_back:
			case R.id.id_tv_left:
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra("msg", 0x35);
				getActivity().sendBroadcast(intent);
				break;
			}
		}
	}

}
