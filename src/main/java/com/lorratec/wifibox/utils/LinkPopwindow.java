/*
 * Shows a full-screen connect popup and drives device discovery from it. The popup, its context
 * and its views live in static fields so the handler and other classes can reach them. Pressing
 * next starts the loading animation, broadcasts the find-devices action and posts message 2 one
 * second later. Message 2 stops the search on a new thread and connects to the first cached
 * device, or posts message 0 to restore the next button. Message 1 closes the popup. While a popup
 * is showing, show returns early.
 */
package com.lorratec.wifibox.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.R;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.fragments.MainFragment;

import java.util.List;

public class LinkPopwindow {
	public static PopupWindow mPopupWindow;
	public static Context mContext;
	public static ImageView loading_iv;
	public static TextView linking_tv;
	public static TextView cancle_tv;
	public static TextView next_tv;
	public static RelativeLayout cancle_layout;
	public static ImageView back_iv;

	/**
	 * mContext is updated either way, but the popup opens only when isAutoLuacher is true; the
	 * stored flag is cleared first so the next launch does not open it automatically.
	 */
	public static void show(boolean isAutoLuacher, Context context, View view) {
		mContext = context;
		if (isAutoLuacher) {
			SPUtils.put(mContext, "isAutoLuacher", false);// 下次不自动启动
			show(context, view);
		}
	}

	/**
	 * Code 0 needs the views, so show must have run before it is sent.
	 */
	public static void sendMessage(int code) {
		handler.sendEmptyMessage(code);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, and
	 * handleMessage changes views, so that must be the main thread.
	 */
	static Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0:
					next_tv.setVisibility(View.VISIBLE);
					loading_iv.clearAnimation();
					loading_iv.setVisibility(View.INVISIBLE);
					linking_tv.setVisibility(View.INVISIBLE);
					break;
				case 1:
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					break;
				// Same steps as DeviceConnectRunnable but without the sleep, because the
				// one-second wait comes from the delayed message. They run on a new thread, and
				// failure comes back as message 0 so view changes stay on the handler's thread.
				case 2:
					//startConnect
					new Thread(new Runnable() {

						@Override
						public void run() {
							mContext.sendBroadcast(new Intent("com.jieli.wifibox.pop.stopfinddevices"));
							List<Device> devices = CacheHelper.getInstance(mContext).findDeviceAll();
							for(Device device:devices){
								CacheHelper.getInstance(mContext).addDevice(device);
							}
							
							if(devices != null && devices.size() != 0){
								Device device = devices.get(0);
								if (device==null) {
									Log.e("linkpop", "device is null");
									handler.sendEmptyMessage(0);
								} else {
									Log.e("linkpop", "send connect");
									Intent i = new Intent(Intent.ACTION_MAIN);
									Log.e("tester_devicef", "uuid: "+device.uuid+" ip: "+ device.ip);
									// The uuid goes both to preferences and to MainFragment.uid
									// before the connect broadcast.
									SPUtils.put(mContext, "uuid", device.uuid);//将uuid保存在本地
									MainFragment.uid = device.uuid;
									i.putExtra("version", device.version);
									i.putExtra("uuid", device.uuid);
									i.putExtra("ip", device.ip);
									i.putExtra("port", device.port);
									i.putExtra("msg", 6);
									mContext.sendBroadcast(i);// 连接device
								}
							}else{
								Log.e("linkpop", "devices is null");
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
					break;
			}
			
		}
	};

	public static void show(Context context, View view) {

		Log.e("linkpop", "show......");
		mContext = context;
		// 如果已经显示或者正在显示，就不需要执行
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			Log.e("linkpop", "return......");
			return;
		}

		// Each show inflates a new layout and replaces every static view field, so the handler
		// always acts on the latest popup.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_link, null);
		loading_iv = (ImageView) contentView.findViewById(R.id.loading_iv);
		linking_tv = (TextView) contentView.findViewById(R.id.linking_tv);
		cancle_tv = (TextView) contentView.findViewById(R.id.pop_cancle);
		next_tv = (TextView) contentView.findViewById(R.id.next_tv);
		cancle_layout = (RelativeLayout) contentView
				.findViewById(R.id.cancle_layout);
		back_iv=(ImageView)contentView
				.findViewById(R.id.id_iv_back);
		// 创建一个PopupWindow对象
		mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

		// window外不可点击
		mPopupWindow.setOutsideTouchable(false);
		// 设置弹窗可获得焦点
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		mPopupWindow.update();
		// WelcomePopwindow sets iswelcome just before opening this popup. It is read once and
		// cleared here, so only that one showing gets the back arrow and the 欢迎 label.
		boolean iswelcome=(Boolean) SPUtils.get(mContext, "iswelcome",false);
		if(iswelcome){
			back_iv.setVisibility(View.VISIBLE);
			cancle_tv.setText("欢迎");
			SPUtils.put(mContext, "iswelcome", false);
			
		}else{
			back_iv.setVisibility(View.GONE);
			cancle_tv.setText("取消");
		}
		cancle_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label doubles as the mode flag: in welcome mode, cancel also broadcasts the
				// show_welcome action.
				if(cancle_tv.getText().toString().equals("欢迎")){
					mContext.sendBroadcast(new Intent("com.jieli.wifibox.show_welcome"));
				}
				// Drops a message 2 queued by next within the last second, so no connect starts
				// after the popup closes.
				handler.removeMessages(2);
				mPopupWindow.dismiss();

			}
		});

		// 进度条和连接提示先隐藏，点击下一步后再显示
		loading_iv.setVisibility(View.GONE);
		linking_tv.setVisibility(View.GONE);

		next_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				next_tv.setVisibility(View.INVISIBLE);
				loading_iv.setVisibility(View.VISIBLE);
				linking_tv.setVisibility(View.VISIBLE);

				loading_iv.setImageResource(R.drawable.animation_loading);
				AnimationDrawable animationDrawable_loading = (AnimationDrawable) loading_iv
						.getDrawable();
				animationDrawable_loading.start();

				mContext.sendBroadcast(new Intent("com.jieli.wifibox.pop.finddevices"));

				// The one-second delay lets the find-devices search run before case 2 stops it and
				// reads the cache.
				handler.sendEmptyMessageDelayed(2, 1000);

			}
		});
		Log.e("linkpop", "show......555555");

	}

	/**
	 * Does nothing if no popup has been created.
	 */
	public static void dissmiss() {
		Log.e("linkpop", "dissmiss......");
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

}
