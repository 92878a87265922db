/*
 * Base for the app's activities: it registers each instance with the application object, listens
 * for a connect-error broadcast while alive, reports resume and pause to the Umeng analytics
 * agent, and offers a fragment-swap helper. The receiver is registered in onCreate and
 * unregistered in onDestroy, so subclasses must call super in both. On a connect error whose
 * conn_uuid matches the application's current device UUID, the receiver clears show_time the first
 * time; later matching errors change nothing.
 */
package com.lorratec.wifibox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;

import com.ab.activity.AbActivity;
import com.lorratec.wifibox.dialog.SweetAlertDialog;
import com.lorratec.wifibox.utils.L;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AbActivity {

	private MyApplication mApplication;
	private String TAG = BaseActivity.class.getSimpleName();
	private boolean DBG = false;
	Fragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application object behind abApplication to be a MyApplication, or
		// onCreate throws ClassCastException.
		mApplication = (MyApplication) this.abApplication;
		mApplication.addActivity(this);

		if (DBG) {
			L.e(TAG, "BaseActivity onCreate");
		}

		IntentFilter inf = new IntentFilter();
		inf.addAction("com.jieli.wifibox.CONNECT_ERROR");
		// Pairs with the unregister call in onDestroy; registering without that would leak the
		// receiver.
		registerReceiver(mReceiver, inf);
	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);

		if (DBG) {
			L.e(TAG, "BaseActivity onDestroy");
		}
	}

	/**
	 * Starts true and is set false by the first matching connect error; nothing here sets it back.
	 */
	private boolean show_time = true;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jieli.wifibox.CONNECT_ERROR")) {
				String uuid = intent.getExtras().getString("conn_uuid");
				// equals is called on the current device UUID, so a missing conn_uuid extra simply
				// does not match.
				if(mApplication.getCurrActiveDevUUID().equals(uuid)){
					if (show_time) {
						show_time = false;
					}
				}
			}
		}
	};

	public View foreView = null;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void showInfoNoticeDialog(int resId) {
		// Dialog of type 1 whose confirm button first sends the delete-all broadcast, then
		// dismisses itself with its animation.
		new SweetAlertDialog(this, 1)
				.setTitleText(getResources().getString(R.string.dialog_title))
				.setContentText(getString(resId))
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								deleteAllDevices();
								sweetAlertDialog.dismissWithAnimation();
							}
						}).show();
	}

	private void deleteAllDevices() {
		// A broadcast on the MAIN action with msg extra 2; DanceFragmentActivity sends on the same
		// action with msg 52.
		Intent intent = new Intent("android.intent.action.MAIN");
		// 传值标记
		intent.putExtra("msg", 2);
		sendBroadcast(intent);
	}

	public void changeFragment(int containerId, Fragment fragment) {

		this.mFragment = fragment;
		FragmentManager fragmentManager = getSupportFragmentManager();// 获取整个应用程序的Fragmentmanager
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();// 开启事务，用以添加、移除、替换一个fragment和其他一些操作
		fragmentTransaction.replace(containerId, this.mFragment); // 使用当前Fragment替换容器中的内容
		// commitAllowingStateLoss lets the swap run even after the activity state is saved, at the
		// cost that the change may be missing if that state is restored.
		fragmentTransaction.commitAllowingStateLoss(); // 提交一个事务
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mApplication.isAppOnForeground();
	}

}
