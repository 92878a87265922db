/*
 * Shows the settings screen, requests the device battery value when it opens, and routes each menu
 * tap to an action. onCreate registers a receiver for the DEVICE_SETTING action and then calls
 * sendBoxBroadcast, which sets the power/onLineTime flags before broadcasting, so the receiver
 * knows which label a reply byte belongs to. Menu taps either close the screen with result code 1
 * or 2, open another activity, show a dialog, or open the upgrade popup. The popup's confirm
 * button broadcasts msg 44 / cmd 81 and starts a thread that advances the progress wheel. The
 * receiver is unregistered in onDestroy.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.dialog.SweetAlertDialog;
import com.lorratec.wifibox.utils.IConstant;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.wheelview.ProgressWheel;

public class SettingsActivity extends Activity implements IConstant {
	private ImageView id_iv_back,id_iv_cutomer,id_iv_vip;
	private TextView id_tv_center, id_tv_left, id_tv_change_bogo,
			id_tv_change_conn, id_tv_feedback, id_tv_about,id_tv_customer,id_tv_vip;
	private PopupWindow  mPopupWindow;
	private RelativeLayout id_rl_upgrade;
	private Intent intent;
	/**
	 * One-shot flags set by sendBoxBroadcast: a value of 1 means the next matching reply is
	 * written into that label, after which the flag drops back to 0 so later replies are ignored.
	 */
	private int power, onLineTime;
	private TextView id_tv_power_value, id_tv_online_time_value,id_tv_alarm;
	private ProgressWheel progressWheel;

	private Handler handler = new Handler();
	private int progress = 0;

	/**
	 * Posted 800 ms after onCreate and only writes a log line.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			L.e("lym", "runnable meothed");
		}
	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jieli.wifiboxDEVICE_SETTING".equals(action)) {
				byte[] b = intent.getByteArrayExtra("power");
				// A missing or empty array returns early, so reading b[0] below cannot go out of
				// bounds.
				if (b == null || b.length == 0) {
					return;
				}
				for (int i = 0; i < b.length; i++) {
					L.e("lym", "===========buf value:" + b[i]);
				}
				// Masking with 0xff turns the signed byte into 0..255, so a raw byte of -1
				// compares as 255 rather than -1.
				int cmd = b[0] & 0xff;
				// The length check guards the read of b[2]. For example {50, x, 3} with power == 1
				// sets the power label to "3/5" and clears the flag.
				if (cmd == 50 && b.length > 2) {
					int arg = b[2] & 0xff;// 获得电量或在线时间的信息

					// The two checks are independent. After onCreate's request (power 1, time 0),
					// only the power branch runs.
					if (power == 1) {
						power = 0;
						id_tv_power_value.setText(arg + "/5");
					}
					if (onLineTime == 1) {
						onLineTime = 0;
						id_tv_online_time_value.setText(arg + "分钟");
					}
				}

				Log.e("tttt", "=MSG_DEVICE_POWER====" + "获取 MSG FOR APPMAIN >>>>>>>>" + cmd);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// The receiver is registered before the request is broadcast on the next lines, so a reply
		// can be delivered to it.
		IntentFilter infilter = new IntentFilter();
		infilter.addAction("com.jieli.wifiboxDEVICE_SETTING");
		registerReceiver(mReceiver, infilter);

		init();
		setText();
		// what = 17, power flag 1, online-time flag 0: asks for the battery value only.
		sendBoxBroadcast(17, 1, 0);
		handler.postDelayed(runnable, 800);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void init() {
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_power_value = (TextView) findViewById(R.id.id_tv_power_value);

		id_tv_left.setOnClickListener(new OnclickOfText());
		id_iv_back.setOnClickListener(new OnclickOfText());

		id_tv_change_bogo = (TextView) findViewById(R.id.id_tv_change_bogo);
		id_tv_change_bogo.setOnClickListener(new OnclickOfText());

		id_tv_change_conn = (TextView) findViewById(R.id.id_tv_change_conn);
		id_tv_change_conn.setOnClickListener(new OnclickOfText());

		id_tv_feedback = (TextView) findViewById(R.id.id_tv_feedback);
		id_tv_feedback.setOnClickListener(new OnclickOfText());

		id_tv_about = (TextView) findViewById(R.id.id_tv_about);
		id_tv_about.setOnClickListener(new OnclickOfText());

		id_rl_upgrade = (RelativeLayout) findViewById(R.id.id_rl_upgrade);
		id_rl_upgrade.setOnClickListener(new OnclickOfText());
		id_tv_vip = (TextView) findViewById(R.id.id_tv_vip);
		id_tv_vip.setOnClickListener(new OnclickOfText());
		id_iv_vip = (ImageView) findViewById(R.id.id_iv_vip);
		id_iv_vip.setOnClickListener(new OnclickOfText());

		id_tv_customer = (TextView) findViewById(R.id.id_tv_customer);
		id_tv_customer.setOnClickListener(new OnclickOfText());

		id_iv_cutomer = (ImageView) findViewById(R.id.id_iv_customer);
		id_iv_cutomer.setOnClickListener(new OnclickOfText());

	}

	private void setText() {
		id_tv_center.setText(R.string.head_right);
		id_tv_left.setText(R.string.head_left_back);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);
	}

	/**
	 * The flags are stored before sendBroadcast so they are already set when the receiver handles
	 * the reply. The outgoing intent carries only the "msg" extra.
	 */
	private void sendBoxBroadcast(int what, int power, int time) {
		this.power = power;
		this.onLineTime = time;
		Intent i = new Intent("android.intent.action.MAIN");
		i.putExtra("msg", what);
		sendBroadcast(i);
		Log.e("tttt", "=MSG_DEVICE_POWER====" + "SEND MSG FOR APPMAIN>>>>>>>>");
	}

	/**
	 * Shared by every clickable view on this screen and by the two popup buttons; it dispatches
	 * purely on the view id.
	 */
	class OnclickOfText implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("dj", "click");
			switch (v.getId()) {
			case R.id.id_tv_change_bogo:
				// Result code 1 tells the calling activity which choice was made before this one
				// finishes.
				setResult(1);
				finish();
				break;
			case R.id.id_tv_change_conn:
				new SweetAlertDialog(SettingsActivity.this, 3)
						.setTitleText(getResources().getString(R.string.dialog_title))
						.setContentText(getResources().getString(R.string.text_dialog_content))
						.setConfirmText(getResources().getString(R.string.bt_ok))
						.setCancelText(getResources().getString(R.string.bt_cancel))
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								// Stores "select" = "true" through SPUtils before returning result
								// code 2, so the flag is written before the caller resumes.
								SPUtils.put(SettingsActivity.this, "select", "true");
								sDialog.dismissWithAnimation();
								setResult(2);
								finish();
							}
						}).show();
				break;
			case R.id.id_iv_customer:
			case R.id.id_tv_customer:
                Log.e("dj","customer text click");
                // Declared final so both dialog listeners can dismiss it. Confirm starts an
                // ACTION_CALL intent with a tel: URI built from the same number shown in the
                // dialog.
                final SweetAlertDialog dialog = new SweetAlertDialog(SettingsActivity.this, 0);
                dialog.setTitleText("客户电话");
                dialog.setContentText("400-000-0000");
                dialog.setConfirmText("呼叫");
                dialog.setCancelText("取消");
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                        startActivity(intent);
                        dialog.dismiss();
                    }

                });
                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
				break;
			case R.id.id_tv_feedback:
				// Reuses the intent field, which holds whichever activity intent was built last.
				intent = new Intent(SettingsActivity.this, TicklingActivity.class);
				startActivity(intent);
				break;
			case R.id.id_tv_about:
				intent = new Intent(SettingsActivity.this, AboutActivity.class);

				startActivity(intent);
				break;
			case R.id.id_iv_vip:
			case R.id.id_tv_vip:
				intent = new Intent(SettingsActivity.this, VipActivity.class);
				startActivity(intent);
				break;

			case R.id.id_rl_upgrade:

				popUpgrade();
				break;
			case R.id.id_iv_back:
			case R.id.id_tv_left:
				finish();
				break;
			// These two ids exist only in the popup inflated by popUpgrade, so mPopupWindow is
			// null until the popup has been shown once.
			case R.id.id_bt_cancel:
				if (mPopupWindow!=null) mPopupWindow.dismiss();
				break;
			case R.id.id_bt_confirm:
				// Sends msg 44 with cmd 81, resets the shared counter and the wheel, then runs
				// upgradeProgressRunnable on a new thread so the sleeping loop does not block the
				// UI thread.
				Intent intent1 = new Intent("android.intent.action.MAIN");
				intent1.putExtra("msg", 44);
				intent1.putExtra("cmd", 81);
				sendBroadcast(intent1);
				progress = 0;
				progressWheel.resetCount();
				Thread s = new Thread(upgradeProgressRunnable);
				s.start();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a new full-width, focusable popup centred on the R.id.parent view each time;
	 * mPopupWindow and progressWheel always refer to the latest popup.
	 */
	private void popUpgrade() {

		View contentView = getLayoutInflater().inflate(
				R.layout.pop_progress, null);
		mPopupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(
				(View) findViewById(R.id.parent), Gravity.CENTER,
				0, 0);

		mPopupWindow.update();
		// The wheel is fetched from the popup's own layout and advanced one step as soon as the
		// popup appears.
		progressWheel = (ProgressWheel) contentView.findViewById(R.id.id_pw_upgrade);
		progressWheel.incrementProgress();
		Button bt = (Button) contentView.findViewById(R.id.id_bt_confirm);
		Button bt_c = (Button) contentView.findViewById(R.id.id_bt_cancel);
		bt.setOnClickListener(new OnclickOfText());
		bt_c.setOnClickListener(new OnclickOfText());




	}
	/**
	 * Advances the wheel once every 280 ms until the shared counter reaches 361: 361 × 280 ms ≈
	 * 101 s from a counter of 0. The counter is reset only by the confirm handler.
	 */
	final Runnable upgradeProgressRunnable = new Runnable() { // 创建一个Runnable对象

		public void run() {
			while (progress < 361) {
				progressWheel.incrementProgress();
				progress++;
				try {
					Thread.sleep(280);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

}
