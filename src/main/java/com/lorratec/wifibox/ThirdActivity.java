/*
 * Shows a game-mode screen with four selectable rows (off, hide, drop, radish) and moves a ball
 * image to the chosen row. Each row tap first checks application.isOffLine(). If that is false,
 * offLine shows a toast and nothing is sent. Otherwise a broadcast goes out (msg 52 with cmd
 * 401/402/403, or msg 37 with a byte buffer), and if the row was not already selected the ball's
 * image changes and translateAnim slides it vertically. The slide's start and end come from row
 * icon window positions. The isClick_* flags keep a single current selection, while
 * hide_i/drop_i/radish_i, isBackHide/isBackDrop and the isX2Y flags record earlier choices and
 * pick the animation's starting row. Info icons open IntroduceActivity with a game name and tips
 * text.
 */
package com.lorratec.wifibox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratec.wifibox.utils.Utils;

public class ThirdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView id_iv_back, id_iv_off, id_iv_hide, id_iv_drop, id_iv_radish, id_iv_ball,
			id_iv_hide_msg, id_iv_drop_msg, id_iv_radish_msg;
	private TextView id_tv_left, id_tv_center;
	private LinearLayout id_ll_off, id_ll_hide, id_ll_drop, id_ll_radish;
	private boolean isClick_off, isClick_hide, isClick_drop, isClick_radish, isHide2Drop,
			isHide2Radish, isDrop2Radish;
	// 标记1代表点击过，只支持同时只能有一个点击状态

	private Intent intent;
	private TranslateAnimation animation;

	/**
	 * Reused send buffer: only bytes 0 and 1 are ever written, so bytes 2 and 3 stay 0.
	 */
	private byte[] buf = new byte[4];

	/**
	 * Set to 1 when a row is selected and read by later clicks to decide which row the ball starts
	 * from. Only some branches reset them to 0.
	 */
	private int hide_i, drop_i, radish_i;
	private boolean isBackHide, isBackDrop;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third);
		application = (MyApplication) getApplication();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void init() {

		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);

		id_tv_center.setText(R.string.text_third);
		id_tv_left.setText(R.string.head_center_bogo);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);

		id_tv_left.setOnClickListener(this);
		id_iv_back.setOnClickListener(this);
		id_iv_off = (ImageView) findViewById(R.id.id_iv_off);
		id_ll_off = (LinearLayout) findViewById(R.id.id_ll_off);
		id_iv_hide = (ImageView) findViewById(R.id.id_iv_hide);
		id_iv_ball = (ImageView) findViewById(R.id.id_iv_ball);
		id_ll_hide = (LinearLayout) findViewById(R.id.id_ll_hide);
		id_ll_drop = (LinearLayout) findViewById(R.id.id_ll_drop);
		id_iv_drop = (ImageView) findViewById(R.id.id_iv_drop);
		id_ll_radish = (LinearLayout) findViewById(R.id.id_ll_radish);
		id_iv_radish = (ImageView) findViewById(R.id.id_iv_radish);
		id_iv_hide_msg = (ImageView) findViewById(R.id.id_iv_hide_msg);
		id_iv_drop_msg = (ImageView) findViewById(R.id.id_iv_drop_msg);
		id_iv_radish_msg = (ImageView) findViewById(R.id.id_iv_radish_msg);

		id_ll_off.setOnClickListener(this);
		id_ll_hide.setOnClickListener(this);
		id_ll_drop.setOnClickListener(this);
		id_ll_radish.setOnClickListener(this);
		id_iv_hide_msg.setOnClickListener(this);
		id_iv_drop_msg.setOnClickListener(this);
		id_iv_radish_msg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Positions and height are recomputed on every click, including info-icon taps, so the
		// animation follows the current layout. Index 1 of each location array is the window y.
		getLocation(id_iv_off);
		int[] hide = getLocation(id_iv_hide);
		int[] drop = getLocation(id_iv_drop);
		int[] radish = getLocation(id_iv_radish);

		int height = getHeight(id_iv_off);

		switch (v.getId()) {
		case R.id.id_ll_off:
			if (!application.isOffLine()) {
				offLine();
				break;
			}
			Intent intent0 = new Intent("android.intent.action.MAIN");
			intent0.putExtra("msg", 52);
			intent0.putExtra("cmd", 401);
			sendBroadcast(intent0);

			isClick_radish = false;
			isClick_drop = false;
			isClick_hide = false;
			// Rows already selected skip the image change and animation, although the command
			// above has been broadcast again.
			if (!isClick_off) {
				isClick_off = true;

				id_iv_ball.setImageResource(R.mipmap.third_pic_redlight);
				isBackHide = false;
				isBackDrop = false;
				isHide2Drop = false;
				isHide2Radish = false;
				isDrop2Radish = false;
				if (hide_i == 1) {
					// Slides the ball back to y 0 from the row it last sat on. With hide[1] = 400
					// and height = 60, the hide start is 200 + 30 + 2 = 232.
					translateAnim(0, 0, hide[1] / 2 + (height / 2) + 2, 0);
				} else if (drop_i == 1) {
					translateAnim(0, 0, drop[1] - hide[1] / 2 + (height / 2) + 2, 0);
				} else if (radish_i == 1) {
					translateAnim(0, 0, radish[1] - hide[1] / 2 + (height / 2) + 2, 0);
				}

			}
			break;
		case R.id.id_ll_hide:
			if (!application.isOffLine()) {
				offLine();
				break;
			}
			Intent intent1 = new Intent("android.intent.action.MAIN");
			intent1.putExtra("msg", 52);
			intent1.putExtra("cmd", 402);
			sendBroadcast(intent1);
			isClick_radish = false;
			isClick_drop = false;
			isClick_off = false;
			if (!isClick_hide) {
				isClick_hide = true;
				id_iv_ball.setImageResource(R.mipmap.third_pic_greenlight);
				hide_i = 1;
				isHide2Drop = true;
				isHide2Radish = true;
				isBackDrop = false;
				// isBackHide marks that the ball has already been moved. The start is then the
				// drop or radish row, and return ends onClick, which behaves like break here
				// because nothing follows the switch.
				if (isBackHide) {
					if (drop_i == 1) {
						translateAnim(0, -0.53f, drop[1] - hide[1] / 2 + (height / 2) + 1,
								hide[1] / 2 + (height / 2) + 3);
					} else if (radish_i == 1) {
						translateAnim(0, -0.53f, radish[1] - hide[1] / 2 + (height / 2) + 1,
								hide[1] / 2 + (height / 2) + 3);
					}
					return;
				}
				isBackHide = true;
				// First move to hide: y goes from 0 to hide[1]/2 + height/2 + 3, e.g. 200 + 30 + 3
				// = 233 for the numbers above.
				translateAnim(0, -0.53f, 0, hide[1] / 2 + (height / 2) + 3);
			}
			break;
		case R.id.id_iv_hide_msg:
			intent = new Intent(ThirdActivity.this, IntroduceActivity.class);
			intent.putExtra("game", getString(R.string.text_hide));
			intent.putExtra("introduce", getString(R.string.text_game_hide_tips));
			startActivity(intent);
			break;
		case R.id.id_ll_drop:
			if (!application.isOffLine()) {
				offLine();
				break;
			}
			Intent intent2 = new Intent("android.intent.action.MAIN");
			intent2.putExtra("msg", 52);
			intent2.putExtra("cmd", 403);
			sendBroadcast(intent2);

			isClick_radish = false;
			isClick_off = false;
			isClick_hide = false;
			if (!isClick_drop) {
				isClick_drop = true;
				id_iv_ball.setImageResource(R.mipmap.third_pic_greenlight);
				drop_i = 1;
				hide_i = 0;
				isDrop2Radish = true;
				isHide2Radish = false;
				if (isBackDrop) {
					if (radish_i == 1) {
						translateAnim(0f, -0.53f, radish[1] - hide[1] / 2 + (height / 2) + 1,
								drop[1] - hide[1] / 2 + (height / 2) + 2);
					}

					return;
				}
				// Coming straight from hide, the start is the hide row. With drop[1] = 600 the
				// ball moves from 231 to 600 - 200 + 30 + 2 = 432.
				if (isHide2Drop) {
					isHide2Drop = false;
					translateAnim(0f, -0.53f, hide[1] / 2 + (height / 2) + 1,
							drop[1] - hide[1] / 2 + (height / 2) + 2);
					return;
				}
				isBackHide = true;
				isBackDrop = true;
				translateAnim(0, -0.53f, 0, drop[1] - hide[1] / 2 + (height / 2) + 2);

			}
			break;
		case R.id.id_iv_drop_msg:
			intent = new Intent(ThirdActivity.this, IntroduceActivity.class);
			intent.putExtra("game", getString(R.string.text_drop));
			intent.putExtra("introduce", getString(R.string.text_game_maze_tips));
			startActivity(intent);
			break;
		case R.id.id_ll_radish:
			if (!application.isOffLine()) {
				offLine();
				break;
			}

			// The radish row sends a byte buffer under msg 37 rather than a cmd extra like the
			// other rows.
			buf[0] = 0x05;
			buf[1] = 0x03;
			sendBrocastBuffToApp(37, buf);

			isClick_off = false;
			isClick_drop = false;
			isClick_hide = false;
			if (!isClick_radish) {
				isClick_radish = true;
				id_iv_ball.setImageResource(R.mipmap.third_pic_greenlight);
				radish_i = 1;
				drop_i = 0;
				hide_i = 0;
				isBackHide = true;
				isBackDrop = true;
				// isHide2Radish is checked before isDrop2Radish, so when both are set the slide
				// starts from the hide row.
				if (isHide2Radish) {
					translateAnim(0, -0.53f, hide[1] / 2 + (height / 2) + 1,
							radish[1] - hide[1] / 2 + (height / 2) + 2);
					return;
				}
				if (isDrop2Radish) {
					translateAnim(0, -0.53f, drop[1] - hide[1] / 2 + (height / 2) + 1,
							radish[1] - hide[1] / 2 + (height / 2) + 2);
					return;
				}
				// From the top, the end is radish[1] - hide[1]/2 + height/2 + 1, since the -1 and
				// +2 combine.
				translateAnim(0, -0.53f, 0, radish[1] - hide[1] / 2 - 1 + (height / 2) + 2);
			}

			break;
		case R.id.id_iv_radish_msg:
			intent = new Intent(ThirdActivity.this, IntroduceActivity.class);
			intent.putExtra("game", getString(R.string.text_radish));
			// Uses the same tips string as the hide row.
			intent.putExtra("introduce", getString(R.string.text_game_hide_tips));
			startActivity(intent);

			break;
		case R.id.id_iv_back:
		case R.id.id_tv_left:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * check connect state
	 */
	private void offLine() {
		// This only shows a toast when the check fails. The caller checks the same state and
		// stops before sending its command.
		if (!application.isOffLine()) {
			Utils.mToast(ThirdActivity.this);
			return;
		}
	}

	/**
	 * 获得绝对坐标
	 * 
	 * @param iView
	 * @return
	 */
	private int[] getLocation(ImageView iView) {
		int[] location = new int[2];
		iView.getLocationInWindow(location);
		return location;
	}

	/**
	 * 获得高度
	 * 
	 * @param iViews
	 * @return
	 */
	private int getHeight(ImageView iViews) {
		// An UNSPECIFIED spec measures the view's desired size, so the result can be read before
		// or apart from layout.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		iViews.measure(w, h);
		int height = iViews.getMeasuredHeight();
		iViews.getMeasuredWidth();
		return height;
	}

	/**
	 * 位移动画
	 * 
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 */
	private void translateAnim(float fromX, float fromY, float toX, float toY) {

		// TranslateAnimation takes its arguments as (fromX, toX, fromY, toY), so the second
		// argument here is the X end and the last two are the Y start and end. setFillAfter keeps
		// the ball at the end position after the 500 ms run.
		animation = new TranslateAnimation(fromX, fromY, toX, toY);
		animation.setDuration(500);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		id_iv_ball.startAnimation(animation);

	}

	/**
	 * The receiver gets the byte array under "buf" and the message code under "msg".
	 */
	private void sendBrocastBuffToApp(int msg, byte[] buf) {
		Intent ii = new Intent("android.intent.action.MAIN");
		ii.putExtra("msg", msg);
		ii.putExtra("buf", buf);
		sendBroadcast(ii);
	}
}
