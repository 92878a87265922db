/*
 * Shows the settings screen and runs a device firmware-upgrade popup by trading broadcasts with
 * the host activity. Clicks go through one listener class, which either opens another activity or
 * sends an "android.intent.action.MAIN" broadcast with a msg extra (and, for upgrade steps, a cmd
 * extra). Replies arrive as DEVICE_SETTING broadcasts whose "power" byte array starts with a
 * command byte. The receiver writes shared fields (flag, file counters, currentpower) that the
 * click handler and popUpgrade read, so the popup buttons act on the last status the device
 * reported. A cmd 80 reply can also start an HTTP version check that offers the popup.
 */
package com.lorratec.wifibox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorratec.wifibox.AboutActivity;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.PrivacyActivity;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.TicklingActivity;
import com.lorratec.wifibox.VipActivity;
import com.lorratec.wifibox.dialog.SweetAlertDialog;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.IConstant;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;
import com.lorratec.wifibox.wheelview.ProgressWheel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements
 IConstant{


	/**
	 * Only the VIP and privacy cases use this field; the other cases assign a local variable of
	 * the same name.
	 */
	private Intent intent;
	private TextView id_tv_center;
	private TextView id_tv_left;
	private ImageView id_iv_back;
	private TextView id_tv_change_bogo;
	private TextView id_tv_feedback;
	
	private TextView id_tv_about;
	private TextView id_tv_alarm;
	private TextView id_tv_change_conn;
	private RelativeLayout id_rl_upgrade;
	private TextView id_tv_vip;
	private ImageView id_iv_vip;
	private TextView id_tv_customer;
	private ImageView id_iv_cutomer;
	private TextView id_tv_privacy;
	private ImageView id_iv_privacy;
	/**
	 * Set to 1 by sendBoxBroadcast so that only the next cmd 50 reply updates the power label; the
	 * receiver then clears it.
	 */
	private int power;
	private int onLineTime;
	private TextView id_tv_power_value;
	private Handler handler = new Handler();
	/**
	 * Runs once, 800 ms after onActivityCreated, and only writes a log line.
	 */
	Runnable runnable = new Runnable() {
		  
	        public void run() {
	        	L.e("lym","runnable meothed");
	        }
	    };
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setText();
		// Sending with para 1 arms the power field, so the cmd 50 reply that follows fills in the
		// "n/5" label.
		sendBoxBroadcast(17,1,0);
		handler.postDelayed(runnable, 800);
		// mApplication is assigned here, before onResume registers the receiver, because the
		// receiver's cmd 80 branch writes to it.
		mApplication = (MyApplication) getActivity().getApplication();
		int upgrade = mApplication.getmUpgrade();
		// An upgrade flag of 1 in the application opens the popup straight away; resetting it to 0
		// makes that happen only once.
		if (upgrade == 1)
		{
			popUpgrade();
			mApplication.setmUpgrade(0);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.activity_settings, container, false);
		init(view);
		return view;
	}
	/**
	 * All clickable views share this stateless listener. It reads and writes the fragment's
	 * fields, so any instance behaves the same, and it dispatches on the view id.
	 */
	class OnclickOfText implements View.OnClickListener{


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			case R.id.id_tv_change_bogo:
				// A local declared in one case is in scope for the whole switch block, so the
				// later cases that assign "intent" write this local and not the field.
				Intent intent = new Intent("android.intent.action.MAIN");
				intent.putExtra("msg", 49);
				activity.sendBroadcast(intent);
				setFullSCreen();
				// Clears the connection type both in memory and in SharedPreferences under "conn",
				// so the cleared value survives a restart.
				mApplication.setConnType(-1);
				SPUtils.put(activity,"conn",-1);
				break;
			case R.id.id_tv_change_conn:
				// Stored as the string "true", not a boolean, so any reader must compare strings.
				SPUtils.put(getActivity(),"select","true");
				intent = new Intent("android.intent.action.MAIN");
				intent.putExtra("msg", 46);
				activity.sendBroadcast(intent);
				setFullSCreen();
				break;
		
			case R.id.id_iv_back:
			case R.id.id_tv_left:
				Intent intent_to = new Intent("android.intent.action.MAIN");
				intent_to.putExtra("msg", 54);
				getActivity().sendBroadcast(intent_to);
				setFullSCreen();
				break;
			case R.id.id_iv_vip:
			case R.id.id_tv_vip:
				SettingsFragment.this.intent = new Intent(getActivity(), VipActivity.class);
				startActivity(SettingsFragment.this.intent);
				break;
			case R.id.id_iv_customer:
			case R.id.id_tv_customer:
				Log.e("dj", "customer text click");
				
				// Confirming starts an ACTION_CALL intent for the number shown and then dismisses
				// the dialog; cancelling only dismisses it.
				final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 0);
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
				intent = new Intent(getActivity(), TicklingActivity.class);
				startActivity(intent);
				break;
			case R.id.id_tv_about:
				intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.id_iv_privacy:
			case R.id.id_tv_privacy:
				SettingsFragment.this.intent = new Intent(getActivity(), PrivacyActivity.class);
				startActivity(SettingsFragment.this.intent);
				break;
			// Sends msg 44 with cmd 80; the device's cmd 80 reply reaches the receiver and can
			// lead to checkVersion.
			case R.id.id_rl_upgrade:
				intent = new Intent("android.intent.action.MAIN");
				intent.putExtra("msg", 44);
				intent.putExtra("cmd", 80);
				getActivity().sendBroadcast(intent);

				break;
			// The popup's confirm button acts on the last flag the device reported: 0 sends cmd
			// 81; 4 sends cmd 83 and shows the upgrading text; 6 or -2 (the retry states) hide the
			// failure icon, show the wheel and send cmd 81 again; the remaining states only show a
			// toast.
			case R.id.id_bt_confirm:
				if (flag == 0)
				{
					intent = new Intent("android.intent.action.MAIN");
					intent.putExtra("msg", 44);
					intent.putExtra("cmd", 81);
					getActivity().sendBroadcast(intent);
				}else if (flag == 1)
				{
					
				}else if (flag == 2)
				{
					Utils.Toast(getActivity(), "正在获取下载地址！");
				}
				else if (flag == 3)
				{
					Utils.Toast(getActivity(), "系统文件正下载中！");
				}
				else if (flag == 4)
				{
					Utils.Toast(getActivity(), "系统文件升级中！");
					//固件升级命令
					intent = new Intent("android.intent.action.MAIN");
					intent.putExtra("msg", 44);
					intent.putExtra("cmd", 83);
					getActivity().sendBroadcast(intent);
					// bt is non-null only once popUpgrade has bound the popup views.
					if ((bt != null)) {
						bt.setEnabled(true);
						bt_c.setEnabled(true);
						bt.setText("升级中...");
						
					}
				}
				else if (flag == 5)
				{
					Utils.Toast(getActivity(), "系统文件校验成功，升级中！");
				}
				else if (flag == 6 || flag == -2)
				{
					failiv.setVisibility(View.GONE);
					progressWheel.setVisibility(View.VISIBLE);
					intent = new Intent("android.intent.action.MAIN");
					intent.putExtra("msg", 44);
					intent.putExtra("cmd", 81);
					getActivity().sendBroadcast(intent);
				}
				else if (flag == 8)
				{
					Utils.Toast(getActivity(), "放弃升级！");
				}
				
				break;
			// In states 4 and 5 the popup only closes locally, with no message to the device. In
			// every other state cmd 82 is sent and the flag and file counters go back to zero
			// before the popup closes.
			case R.id.id_bt_cancel:
				 if (flag == 4  || flag == 5)
				{
					 if (mPopupWindow != null) {
								mPopupWindow.dismiss();
							}
							if (progressWheel != null) {
								progressWheel.resetCount();
							}
				}else
				{
					intent = new Intent("android.intent.action.MAIN");
					intent.putExtra("msg", 44);
					intent.putExtra("cmd", 82);
					getActivity().sendBroadcast(intent);
					
					flag =0;
					file_per = 0;
					 file_num_all = 0;
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					if (progressWheel != null) {
						progressWheel.resetCount();
					}
				}
				
				
				break;
			}
		}


		
	}
	/**
	 * Binds the header and settings rows and gives each clickable row and its icon the shared
	 * listener. Both id_tv_customer and id_iv_customer lead to the same case.
	 */
	private void init(View view) {
		id_tv_center = (TextView) view.findViewById(R.id.id_tv_center);
		id_tv_left = (TextView) view.findViewById(R.id.id_tv_left);
		id_iv_back = (ImageView) view.findViewById(R.id.id_iv_back);
		id_tv_power_value = (TextView)view.findViewById(R.id.id_tv_power_value);
		id_tv_left.setOnClickListener(new OnclickOfText());
		id_iv_back.setOnClickListener(new OnclickOfText());
		id_tv_change_bogo = (TextView) view.findViewById(R.id.id_tv_change_bogo);
		id_tv_change_bogo.setOnClickListener(new OnclickOfText());
		
		id_tv_change_conn = (TextView) view.findViewById(R.id.id_tv_change_conn);
		id_tv_change_conn.setOnClickListener(new OnclickOfText());
		id_tv_feedback = (TextView) view.findViewById(R.id.id_tv_feedback);
		id_tv_feedback.setOnClickListener(new OnclickOfText());

		
		id_tv_about = (TextView) view.findViewById(R.id.id_tv_about);
		id_tv_about.setOnClickListener(new OnclickOfText());
		
		
		id_rl_upgrade = (RelativeLayout) view.findViewById(R.id.id_rl_upgrade);
		id_rl_upgrade.setOnClickListener(new OnclickOfText());
		
		
		id_tv_vip = (TextView) view.findViewById(R.id.id_tv_vip);
		id_tv_vip.setOnClickListener(new OnclickOfText());
		id_iv_vip = (ImageView) view.findViewById(R.id.id_iv_vip);
		id_iv_vip.setOnClickListener(new OnclickOfText());
		
		id_tv_customer = (TextView)view.findViewById(R.id.id_tv_customer);
		id_tv_customer.setOnClickListener(new OnclickOfText());
		id_iv_cutomer = (ImageView)view.findViewById(R.id.id_iv_customer);
		id_iv_cutomer.setOnClickListener(new OnclickOfText());
		
		id_tv_privacy = (TextView)view.findViewById(R.id.id_tv_privacy);
		id_tv_privacy.setOnClickListener(new OnclickOfText());
		id_iv_privacy = (ImageView)view.findViewById(R.id.id_iv_privacy);
		id_iv_privacy.setOnClickListener(new OnclickOfText());
	}

	private void setText() {
		id_tv_center.setText(R.string.head_right);
		id_tv_left.setText(R.string.head_left_back);

		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter infilter = new IntentFilter();
		infilter.addAction("com.jieli.wifiboxDEVICE_SETTING");
		infilter.addAction("com.jieli.wifibox.CLEAR_POPU");
		getActivity().registerReceiver(mReceiver, infilter);
	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	
	/**
	 * Only msg goes into the broadcast. para and time are kept locally as one-shot flags that
	 * decide how the next cmd 50 reply is handled.
	 */
	private void sendBoxBroadcast(int msg, int para,int time)
	{
		
		power = para;
		onLineTime = time;
		Intent i = new Intent("android.intent.action.MAIN");
		i.putExtra("msg", msg);
		// Checked because the fragment may be detached when this is called.
		if (getActivity() != null) {

			getActivity().sendBroadcast(i);
		}
		Log.e("tttt", "=MSG_DEVICE_POWER====SEND MSG FOR APPMAIN>>>>>>>>");

	}

	/**
	 * Power level from byte 2 of the last cmd 50 reply. popUpgrade enables its confirm button only
	 * when this is at least 3.
	 */
	private int currentpower = 0;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			

			// Each branch checks the array length against the highest index it reads, for example
			// cmd 80 needs more than 5 bytes because it reads b[5].
			if ("com.jieli.wifiboxDEVICE_SETTING".equals(action)) {
				byte[] b = intent.getByteArrayExtra("power");
				if (b == null || b.length == 0) {
					return;
				}
				for (int i = 0; i < b.length; i++) {
					L.e("lym", "settingfra===========buf value:" + b[i]);
				}
				                 
				// Masking with 0xff reads the byte as unsigned, so 0xB4 gives 180 rather than -76.
				int cmd = intent.getByteArrayExtra("power")[0] & 0xff;
				if (cmd == 50 && b.length > 2) {
					
					int arg = intent.getByteArrayExtra("power")[2] & 0xff;
					currentpower = arg;
					// With reply bytes {50, x, 4} and power armed, the label shows "4/5" and power
					// drops back to 0.
					if (power == 1) {
						power = 0;
						if (id_tv_power_value != null) {
							id_tv_power_value.setText(arg + "/5");
						}
						
					}
					if (onLineTime == 1) {
						onLineTime = 0;
					}
				}else if (cmd  ==  80 && b.length > 5)
				{
					flag = intent.getByteArrayExtra("power")[1] & 0xff;
					file_num_all = intent.getByteArrayExtra("power")[2] & 0xff;
					file_num_cur = intent.getByteArrayExtra("power")[3] & 0xff;
					mApplication.file_count_all = intent.getByteArrayExtra("power")[2] & 0xff;
					mApplication.file_count_cur = intent.getByteArrayExtra("power")[3] & 0xff;
					if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
						
					} else {
						int currentversion = intent.getByteArrayExtra("power")[5] & 0xff;
						checkVersion(currentversion);
					}
				}else if (cmd  ==  81 && b.length > 4)
				{
					flag = intent.getByteArrayExtra("power")[1] & 0xff; //状态
					file_num_all = intent.getByteArrayExtra("power")[2] & 0xff;//文件所有项
				    file_num_cur = intent.getByteArrayExtra("power")[3] & 0xff;//当前项
					file_per = intent.getByteArrayExtra("power")[4] & 0xff;//当前项进度
					
					
					
				}
				else if (cmd  ==  84 && b.length > 4)
				{
					// Unlike the other branches, byte 1 is not masked here, so it stays signed:
					// 0xFE becomes -2, which is the value the download-failure branch below
					// matches.
					flag = intent.getByteArrayExtra("power")[1]; //状态
					file_num_all = intent.getByteArrayExtra("power")[2] & 0xff;//当前文件所有项
				    file_num_cur = intent.getByteArrayExtra("power")[3] & 0xff;//当前项
					file_per = intent.getByteArrayExtra("power")[4] & 0xff;//当前项进度
					String percent = file_num_cur + "/" + file_num_all;
				    // The wheel spans 360 units, so the percentage is scaled by 3.6; for example
				    // 50% gives 180 and 100% gives 360.
				    int progressPec = (int)(file_per*3.6);
					if (progressWheel != null)
					{
						// At exactly 100 the wheel count is reset before the full value is set,
						// and any value above 100 is shown as "100%".
						if (file_per == 100)
						{
							progressWheel.resetCount();
						}
						progressWheel.setProgress(progressPec);
						if (file_per > 100)
						{
							progressWheel.setText("100%");
						}else
						{
							progressWheel.setText(file_per + "%");
						}
					}
					
					// State 3 shows download progress. The confirm button is disabled, the notice
					// text is hidden and the confirm row and divider are removed.
					if (flag == 3)
					{
						if (bt != null)
						{
							if (failiv != null)
							{
								failiv.setVisibility(View.GONE);
							}
							 bt.setEnabled(false);
							progressWheel.setVisibility(View.VISIBLE);
							popcontent_tv.setVisibility(View.INVISIBLE);
							bt.setText("下载中");
							popconfirmlayout.setVisibility(View.GONE);
							popbtndivider.setVisibility(View.GONE);
						}
					}else if (flag == 4)
					{
						intent = new Intent("android.intent.action.MAIN");
						intent.putExtra("msg", 44);
						intent.putExtra("cmd", 83);
						getActivity().sendBroadcast(intent);
						
						if ((bt != null))
						{
							bt_c.setEnabled(false);
							bt_c.setText("校验中...");
							bt_c.setTextColor(Color.GRAY);
							popconfirmlayout.setVisibility(View.GONE);
							popbtndivider.setVisibility(View.GONE);
							if (failiv != null) {
								failiv.setVisibility(View.GONE);

							}
						}
					}else if (flag == 5)
					{
						if ((bt != null)) {
							bt_c.setEnabled(true);
							bt_c.setTextColor(getActivity().getResources().getColor(R.color.pop_blue));
						failiv.setVisibility(View.GONE);
							bt.setEnabled(true);
							bt.setText("升级中...");
							progressWheel.setVisibility(View.INVISIBLE);
							popcontent_tv.setVisibility(View.VISIBLE);
							popcontent_tv.setText(R.string.upgrading_notice);
							popconfirmlayout.setVisibility(View.GONE);
							popbtndivider.setVisibility(View.GONE);
							downloadpoint.setImageResource(R.mipmap.update_white);
							upgradepoint.setImageResource(R.mipmap.update_green);
							bt_c.setText("关闭");
						}
					}else if (flag == 6)
					{
						Utils.Toast(getActivity(), "校验失败，请重新下载！");
						if (bt != null)
						{
							bt_c.setEnabled(true);
							bt_c.setTextColor(getActivity().getResources().getColor(R.color.pop_blue));
							bt.setEnabled(true);
							bt.setText("重试");
							progressWheel.setVisibility(View.GONE);
							popcontent_tv.setVisibility(View.INVISIBLE);
							popconfirmlayout.setVisibility(View.VISIBLE);
							popbtndivider.setVisibility(View.VISIBLE);
							failiv.setVisibility(View.VISIBLE);
							bt_c.setText("取消");
						}
					}else if (flag == -2)
					{
						Utils.Toast(getActivity(), "下载失败，请重新下载！");
						if (bt != null)
						{
							bt_c.setEnabled(true);
							bt_c.setTextColor(getActivity().getResources().getColor(R.color.pop_blue));
							bt.setEnabled(true);
							bt.setText("重试");
							progressWheel.setVisibility(View.GONE);
							failiv.setVisibility(View.VISIBLE);
							popcontent_tv.setVisibility(View.INVISIBLE);
							popconfirmlayout.setVisibility(View.VISIBLE);
							popbtndivider.setVisibility(View.VISIBLE);
							bt_c.setText("取消");
						}
					}
					
				}
				else if (cmd  ==  83 && b.length > 1)
				{
					flag = intent.getByteArrayExtra("power")[1] & 0xff; //升级状态
					// State 7 disables both popup buttons, so the user can neither retry nor
					// cancel once the device reports that it is updating.
					if (flag == 7)
					{
						if ((bt != null))
						{
							bt.setEnabled(false);
							bt_c.setEnabled(false);
							Toast.makeText(getActivity(), "小机正在更新系统！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				else if (cmd  ==  82)
				{
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					if (progressWheel != null) {
						progressWheel.resetCount();
					}
				}
				Log.e("tttt", "=MSG_DEVICE_POWER====获取 MSG FOR APPMAIN >>>>>>>>" + cmd);
			}else if ("com.jieli.wifibox.CLEAR_POPU".equals(action)){
				Toast.makeText(getActivity(), "设备连接已断开！", Toast.LENGTH_SHORT).show();
				flag = 0;
				file_per = 0;
				file_num_all = 0;
				if (mPopupWindow != null) mPopupWindow.dismiss();
				if (progressWheel != null) progressWheel.resetCount();
				}
		

		}

	};
	/**
	 * Base address for checkVersion; the query is appended to it.
	 */
	private String URL = "http://update.example:8080/R1/";
	private Timer checkTimer;
	private PopupWindow mPopupWindow;
private int progress = 0;
	final   Runnable upgradeProgressRunnable = new Runnable() {
		public void run() {
			while (progress < 361)
			{
				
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
	private TimerTask checkTask = new TimerTask() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);

		}
	};
	
	private boolean isTimerRunning = false;
	/**
	 * Asks the update server about the device version passed in. A response with rc 200 opens one
	 * application-wide SweetAlertDialog, or none if one is already showing, and its confirm button
	 * opens popUpgrade. A missing "data" object or "version" key throws JSONException, which is
	 * caught, and a network error leaves the screen unchanged.
	 */
	private void checkVersion(int ver) {
		Log.e("lym","checkVersion currentversion==>"+ver);
		String url = URL + "robot/update?currentVersion=" + ver + "&type="
				+ "" + 1;
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {

						try {
							Log.e("lym","checkVersion==>"+ s);
							JSONObject object = new JSONObject(s);
							JSONObject data = object.getJSONObject("data");
							final int version = data.getInt("version");
							int rc = object.optInt("rc");

							if (rc == 200) {
								L.e("lym","begin to get version==>"+version+"=="+ver);
								if ((mApplication.dialog != null) && (mApplication.dialog.isShowing()))
								{
									
								}else
								{
									// The response arrives asynchronously, so the fragment may
									// have been detached in the meantime; in that case nothing is
									// shown.
									if (getActivity() == null) {
										return;
									}
									Intent i = new Intent("android.intent.action.MAIN");
									i.putExtra("msg", 17);
									if (getActivity() != null) {

										getActivity().sendBroadcast(i);
									}
									// The dialog is kept in the application rather than in this
									// fragment, so the isShowing check above also covers a dialog
									// opened from another screen instance.
									mApplication.dialog = new SweetAlertDialog(getActivity(), 0)
									.setTitleText("升级公告")
									.setContentText("bogo固件新版本发布啦，立刻升级？")
								    .setCancelText("取消")
									.setConfirmText("升级")
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sweetAlertDialog) {
											
											popUpgrade();
											String percent = mApplication.file_count_cur + "/" + mApplication.file_count_all;
											sweetAlertDialog
													.dismissWithAnimation();
											mApplication.dialog.dismiss();

										}
									});
									
									mApplication.dialog.show();
								}
							

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
		// The request is tagged, so it can be found later in the shared Volley queue by that tag.
		request.setTag("checkVersion");
		HttpHelper.getInstance(getActivity()).getmVolleyQueue().add(request);

	}
	private TextView popbtndivider;
	private ImageView failiv;
	private LinearLayout popconfirmlayout;
	private ImageView upgradepoint;
	private ProgressWheel progressWheel ;
	private ImageView downloadpoint;
	private LinearLayout popcanclelayout;
	private TextView popcontent_tv;
	private Button bt,bt_c;
	/**
	 * The last upgrade status reported by the device. The receiver writes it; the click handler
	 * and popUpgrade read it. Values the code acts on: 0, 3 to 8, and -2.
	 */
	private int flag;
	private int file_per;
	private int file_num_cur;
	private int file_num_all;
	private int mic_version;
	private MyApplication mApplication;
	
	/**
	 * Opens the full-screen upgrade popup unless one is already showing, then binds its views into
	 * fields so the receiver can update them. The initial buttons come from currentpower and from
	 * the last flag, so a popup reopened mid-download shows progress rather than the opening
	 * notice.
	 */
	private void popUpgrade() {
		if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
		} else {
			View contentView = getActivity().getLayoutInflater().inflate(R.layout.pop_progress, null);
			// -1 is MATCH_PARENT, so the popup fills the window in both directions.
			mPopupWindow = new PopupWindow(contentView, -1, -1);
			mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setFocusable(true);
			// The activity's layout must contain a view with id parent, because that view anchors
			// the popup.
			mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.parent), Gravity.CENTER, 0, 0);
			mPopupWindow.update();
			
			popbtndivider = ( (TextView) contentView.findViewById(R.id.btn_deviderline));
			failiv = ( (ImageView) contentView.findViewById(R.id.fail_iv));
			downloadpoint = ( (ImageView) contentView.findViewById(R.id.download_point));
			upgradepoint = ( (ImageView) contentView.findViewById(R.id.upgrade_point));
			popcontent_tv = ((TextView)contentView.findViewById(R.id.content_text));
			popconfirmlayout = (LinearLayout)contentView.findViewById(R.id.confirm_layout);
			popcanclelayout = (LinearLayout)contentView.findViewById(R.id.confirm_layout);
			 progressWheel = (ProgressWheel)contentView.findViewById(R.id.id_pw_upgrade);
			 progressWheel.setText("0%");
			 downloadpoint.setImageResource(R.mipmap.update_green);
			upgradepoint.setImageResource(R.mipmap.update_white);
			failiv.setVisibility(View.GONE);
			 bt = ( (Button) contentView.findViewById(R.id.id_bt_confirm));
			 bt_c = ( (Button) contentView.findViewById(R.id.id_bt_cancel));
			 
			 popcontent_tv.setText(R.string.upgrade_notice);
			 popcontent_tv.setVisibility(View.VISIBLE);
				progressWheel.setVisibility(View.INVISIBLE);
			 // For example, a reported level of 2 leaves confirm disabled and grey, while 3 or
			 // more enables it in blue.
			 if (currentpower < 3)
				{
					bt.setEnabled(false);
					bt.setTextColor(Color.GRAY);
				}else
				{
					bt.setEnabled(true);
					bt.setTextColor(getResources().getColor(R.color.pop_blue));
					
				}
			 if (flag == 3)
				{
					if (bt != null)
					{
						bt.setEnabled(false);
						bt.setText("下载中");
						popcontent_tv.setVisibility(View.INVISIBLE);
						progressWheel.setVisibility(View.VISIBLE);
						popconfirmlayout.setVisibility(View.INVISIBLE);
					
					}
				}else if (flag == 4)
				{
					if (bt != null)
					{
						bt.setEnabled(true);
						bt.setText("确认升级");
						popcontent_tv.setVisibility(View.VISIBLE);
						progressWheel.setVisibility(View.INVISIBLE);
					}
				}
				 // The popup buttons reuse the fragment's click listener, where their ids select
				 // the confirm and cancel cases.
				 bt.setOnClickListener(new OnclickOfText());
			bt_c.setOnClickListener(new OnclickOfText());
		}


	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sends a msg 56 broadcast. The click cases call it after a connection change and after going
	 * back; it needs the fragment to be attached, since getActivity is not null-checked here.
	 */
	private void setFullSCreen() {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.putExtra("msg", 56);

		getActivity().sendBroadcast(intent);
	}


}
