/*
 * Runs the feedback form: the user types a message and a contact that must be an email address or
 * a mobile number, and the send button checks the fields and the network before posting. The post
 * goes through HttpHelper as a JSON object with one "feedback" entry holding the contact, OS
 * version, device model, message and the city from MyApplication. The listener registered in
 * onCreate shows a toast on success, logs the message on failure, and closes the screen in both
 * cases. A text watcher keeps a character counter in step with the message field.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class TicklingActivity extends BaseActivity {

	private TextView id_tv_center, id_tv_right, id_tv_left, id_tv_words;
	private EditText id_et_content, id_et_number;

	private HttpHelper httpHelper;
	/**
	 * Must be handed to the helper before a request is sent, because both callbacks close this
	 * activity once the submit finishes.
	 */
	private HttpHelper.HttpResponseListener httpRespondListener = new HttpHelper.HttpResponseListener() {

		@Override
		public boolean onSuccess() {
			Toast.makeText(TicklingActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}

		@Override
		public boolean onFailed(int stateCode, String errorMessage) {
			Log.e("feedback", errorMessage);
			finish();
			return false;
		}
	};
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickling);
		// Registers this screen's listener on the helper returned by getInstance, so the submit in
		// TextClickLisntener reports back here.
		httpHelper = HttpHelper.getInstance(this);
		httpHelper.setListener(httpRespondListener);
		myApplication = (MyApplication) getApplication();

		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication)getApplication()).isActiveShowPop(id_tv_center);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void init() {

		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_center.setText(R.string.head_feedback);
		id_tv_right = (TextView) findViewById(R.id.id_tv_right);
		id_tv_right.setText(R.string.text_send);
		id_tv_right.setVisibility(View.VISIBLE);
		id_tv_right.setOnClickListener(new TextClickLisntener());
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_left.setText(R.string.bt_cancel);
		// Only the left inset is converted from dp through Utils.dip2px; the other three values
		// are raw pixels.
		id_tv_left.setPadding(Utils.dip2px(this, 20), 22, 10, 10);
		id_tv_left.setVisibility(View.VISIBLE);
		id_tv_left.setOnClickListener(new TextClickLisntener());
		id_et_content = (EditText) findViewById(R.id.id_et_content);
		id_et_number = (EditText) findViewById(R.id.id_et_number);
		id_tv_words = (TextView) findViewById(R.id.id_tv_words);
		// The counter label is changed only by this watcher, so it shows nothing until the first
		// edit.
		id_et_content.addTextChangedListener(mEditText);
	}

	class TextClickLisntener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.id_tv_right:
				String input = id_et_number.getText().toString();
				String content = id_et_content.getText().toString();
				// Empty content stops here, so the contact is not checked and nothing is sent.
				if (content == null || content.equals("")) {
					Toast.makeText(TicklingActivity.this, "请先填写反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				try{				
					JSONObject feedBackJson = new JSONObject();
					JSONObject contentJosn = new JSONObject();
					if (Utils.isEmail(input)) {
						contentJosn.put("email", input);
						contentJosn.put("phone", "");
					} else if (Utils.isMobileNO(input)) {
						contentJosn.put("phone", input);
						contentJosn.put("email", "");
					}				
					else{
						Toast.makeText(TicklingActivity.this, "请填写正确的联系方式", Toast.LENGTH_SHORT).show();
						return;
					}
					// The network is checked only after both fields pass, so a field error is
					// shown even when offline.
					if (!isNetworkAvailable(TicklingActivity.this)) {
						Toast.makeText(TicklingActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
						return;
					}		
					contentJosn.put("os_version", "android_"+Utils.getSystemVersion());
					contentJosn.put("device", Utils.getPhoneModel());
					contentJosn.put("content", content);
					contentJosn.put("city", myApplication.getADDR());
					feedBackJson.put("feedback", contentJosn);					
					L.e("lym", feedBackJson.toString()+"-----json");

					// The result arrives later in httpRespondListener rather than here.
					httpHelper.onSubmitFeedBackRequest(feedBackJson);
				}
				catch(JSONException e){
					e.printStackTrace();
					finish();
				}
				break;
				case R.id.id_tv_left:
				finish();
				break;
			}
		}

	}

	 /**
	  * Uses the application context and checks every network, not only the active one. It returns
	  * true at the first entry in CONNECTED state, and false when the manager is null, the array
	  * is null or empty, or no entry is connected.
	  */
	 public  boolean isNetworkAvailable(Activity activity)  
     {  
         Context context = activity.getApplicationContext();  
         // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）  
         ConnectivityManager connectivityManager = (ConnectivityManager) context  
                 .getSystemService(Context.CONNECTIVITY_SERVICE);  
         if (connectivityManager == null)  
         {  
             return false;  
         }  
         else  
         {  
             // 获取NetworkInfo对象  
             NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();  
   
             if (networkInfo != null && networkInfo.length > 0)  
             {  
                 for (int i = 0; i < networkInfo.length; i++)  
                 {  
                     // Prints each entry's state and type to standard output before testing it.
                     System.out.println(i + "===状态===" + networkInfo[i].getState());  
                     System.out.println(i + "===类型===" + networkInfo[i].getTypeName());  
                     // 判断当前网络状态是否为连接状态  
                     if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED)  
                     {  
                         return true;  
                     }  
                 }  
             }  
         }  
         return false;  
     }  
	TextWatcher mEditText = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Shows the current length over a fixed 140, so 25 characters read "25/140".
			id_tv_words.setText(s.length() + "/140");
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
