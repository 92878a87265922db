/*
 * Shows a full-screen welcome popup with two choices. Tapping id_ll_ap stores iswelcome as true,
 * opens LinkPopwindow through its auto-launch path, then closes this popup, so the link popup
 * appears in welcome mode with a back arrow. Cancel only closes it.
 */
package com.lorratec.wifibox.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorratec.wifibox.R;

/**
 * 显示欢迎弹窗
 */
public class WelcomePopwindow {
	public static PopupWindow mPopupWindow;
	public static Context mContext;

	public static void show(Context context, View view) {

		Log.e("linkpop", "show......");
		mContext = context;
		// 如果已经显示或者正在显示，就不需要执行
		if (mPopupWindow != null && mPopupWindow.isShowing() || mContext==null) {
			return;
		}

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_welcome, null);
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
		// These views belong to contentView, so looking them up after the popup is shown still
		// finds them.
		LinearLayout id_ll_ap = (LinearLayout) contentView
				.findViewById(R.id.id_ll_ap);
		TextView cancle = (TextView) contentView
				.findViewById(R.id.tv_cancle);
		
		id_ll_ap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag must be stored before LinkPopwindow.show reads it. Passing true makes
				// that call show the popup and clear isAutoLuacher.
				SPUtils.put(mContext, "iswelcome", true);
				LinkPopwindow.show(true, mContext, view);
				mPopupWindow.dismiss();
			}
		});
		
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				
			}
		});
		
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
