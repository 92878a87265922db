/*
 * Sets up an alarm timing screen: two wheels are filled with the hours 1 to 24, and a toggle shows
 * or hides the wheel and frequency rows. Tapping the moment or hour tab swaps the two tabs' text
 * colors and slides an indicator line under them, and the left header text closes the screen.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorratec.wifibox.view.WheelView;

import java.util.ArrayList;

/**
 * 闹钟定时
 *
 */
public class KeyerActivity extends Activity implements View.OnClickListener {
	private WheelView id_wheel_start;
	private WheelView id_wheel_finish;
	private TextView id_tv_moment;
	private ImageView id_iv_line;
	private TextView id_tv_hour;
	private TranslateAnimation animation;
	private RelativeLayout id_rl_frequently;
	/**
	 * Filled once in init with the strings "1" to "24" and given to both wheels.
	 */
	private ArrayList<String> hours = new ArrayList<String>();
	private LinearLayout id_ll_wheel;
	private LinearLayout id_ll_frequently;
	private ToggleButton id_toggle_switch;
	private TextView id_tv_center;
	private TextView id_tv_left;
	private TextView id_tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyer);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void init() {
		id_wheel_start = (WheelView) findViewById(R.id.id_wheel_start);
		id_wheel_finish = (WheelView) findViewById(R.id.id_wheel_finish);

		id_tv_moment = (TextView) findViewById(R.id.id_tv_moment);
		id_tv_hour = (TextView) findViewById(R.id.id_tv_hour);
		id_iv_line = (ImageView) findViewById(R.id.id_iv_line);
		id_rl_frequently = (RelativeLayout) findViewById(R.id.id_rl_frequently);
		id_ll_wheel = (LinearLayout) findViewById(R.id.id_ll_wheel);
		id_ll_frequently = (LinearLayout) findViewById(R.id.id_ll_frequently);
		id_toggle_switch = (ToggleButton) findViewById(R.id.id_toggle_switch);
		// Runs from 1 through 24 inclusive, so each wheel gets 24 entries and no 0.
		for (int i = 1; i <= 24; i++) {
			hours.add("" + i);
		}
		id_wheel_start.setData(hours);
		id_wheel_finish.setData(hours);
		
		id_tv_hour.setOnClickListener(this);
		id_tv_moment.setOnClickListener(this);
		
		// INVISIBLE rather than GONE keeps the hidden rows' space in the layout, so switching the
		// toggle does not shift the rest of the screen.
		id_toggle_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					id_ll_frequently.setVisibility(View.VISIBLE);
					id_ll_wheel.setVisibility(View.VISIBLE);
				} else {
					id_ll_frequently.setVisibility(View.INVISIBLE);
					id_ll_wheel.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_right = (TextView) findViewById(R.id.id_tv_right);
		id_tv_center.setText(R.string.text_center_timing);
		id_tv_left.setVisibility(View.VISIBLE);
		id_tv_right.setVisibility(View.VISIBLE);
		id_tv_left.setText(R.string.filechoose_cancel);
		id_tv_right.setText(R.string.text_right_timing);
		id_tv_right.setTextSize(18);

		id_tv_left.setOnClickListener(this);			
	}

	/**
	 * The arguments go straight to TranslateAnimation, whose parameters are fromXDelta, toXDelta,
	 * fromYDelta, toYDelta, so the second argument is the X end point and in onClick the line
	 * moves only horizontally. Fill-after keeps the line at its end point once the 300 ms run
	 * ends.
	 */
	private void translateAnim(int fromX, int fromY, int toX, int toY) {
		animation = new TranslateAnimation(fromX, fromY, toX, toY);
		animation.setDuration(300);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		id_iv_line.startAnimation(animation);
	}

	/**
	 * Measuring with UNSPECIFIED specs gives the width the layout asks for with no limit from its
	 * parent, rather than its laid-out width.
	 */
	private int getWidth(RelativeLayout view) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		@SuppressWarnings("unused")
		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth();
		return width;

	}

	@Override
	public void onClick(View v) {
		// The width is measured on every click. Example: a row measuring 400 px gives an offset of
		// 210 px, so the moment tab slides the line from 210 to 0 and the hour tab from 0 to 210.
		int width = getWidth(id_rl_frequently);
		switch (v.getId()) {
		case R.id.id_tv_moment:
			id_tv_moment.setTextColor(getResources().getColor(R.color.ghostwhite));
			id_tv_hour.setTextColor(getResources().getColor(R.color.white));
			translateAnim(width / 2 + 10, 0, 0, 0);
			break;
		case R.id.id_tv_hour:
			id_tv_moment.setTextColor(getResources().getColor(R.color.white));
			id_tv_hour.setTextColor(getResources().getColor(R.color.ghostwhite));
			translateAnim(0, width / 2 + 10, 0, 0);
			break;
		case R.id.id_tv_left:
			finish();
			break;

		default:
			break;
		}
	}

}
