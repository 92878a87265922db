/*
 * Shows and edits the signed-in user's account. The avatar URL and nickname come from the
 * launching intent's extras, and the avatar is loaded through a Volley ImageLoader backed by
 * LruImageCache. Tapping the nickname shows the save button. Saving posts the cached login name
 * and the new nickname through HttpHelper, and a successful reply sets isUpdate. Leaving by the
 * back or left control sends a broadcast only if isUpdate is set. Logging out clears the offline
 * flag in MyApplication, sends a different broadcast and closes the screen.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.LruImageCache;
import com.lorratec.wifibox.view.CircleImageView;
import com.lorratec.wifibox.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity implements View.OnClickListener {

	private TextView id_tv_center, id_tv_right, id_tv_left;
	private ImageView id_iv_back;

	private CircleImageView id_civ_user;
	private ImageButton id_btn_save;
	private ClearEditText id_edit_nick;

	private ImageLoader imageLoader;
	private ImageLoader.ImageListener listener;

	private MyApplication mApplication;
	private HttpHelper httpHelper;
	private String loginUser;
	/**
	 * Success sets isUpdate and stays on the screen; failure only shows a toast, leaving isUpdate
	 * as it was.
	 */
	private HttpHelper.HttpResponseListener httpRespondListener = new HttpHelper.HttpResponseListener() {

		@Override
		public boolean onSuccess() {

			isUpdate = true;
			Toast.makeText(UserActivity.this, R.string.text_change_success, Toast.LENGTH_SHORT).show();
			return false;
		}

		@Override
		public boolean onFailed(int stateCode, String errorMessage) {

			Toast.makeText(UserActivity.this, R.string.text_change_filed, Toast.LENGTH_SHORT).show();
			return false;
		}
	};
	/**
	 * Starts false and becomes true only after a successful save, so leaving without one sends no
	 * broadcast.
	 */
	private boolean isUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		// The image loader uses the helper's Volley queue, so avatar loads and account requests
		// share one queue.
		imageLoader = new ImageLoader(HttpHelper.getInstance(this).getmVolleyQueue(), LruImageCache.instance());
		httpHelper = HttpHelper.getInstance(this);
		httpHelper.setListener(httpRespondListener);
		// The login name is read once here; every save sends this value.
		loginUser = CacheHelper.getInstance(this).findUser().loginName;

		mApplication = (MyApplication) getApplication();
		init();
	}

	private void init() {

		id_civ_user = (CircleImageView) findViewById(R.id.id_civ_user);
		id_btn_save = (ImageButton) findViewById(R.id.id_btn_save);
		id_edit_nick = (ClearEditText) findViewById(R.id.id_edit_nick);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_right = (TextView) findViewById(R.id.id_tv_right);
		id_iv_back.setVisibility(View.VISIBLE);
		id_tv_left.setVisibility(View.VISIBLE);
		id_tv_right.setVisibility(View.VISIBLE);
		id_tv_center.setText(R.string.text_account);
		id_tv_left.setText(R.string.text_tab_talk);
		id_tv_right.setText(R.string.text_login_out);
		id_tv_right.setTextSize(18);
		id_tv_center.setTextSize(24);
		id_edit_nick.setOnClickListener(this);
		id_btn_save.setOnClickListener(this);
		id_iv_back.setOnClickListener(this);
		id_tv_left.setOnClickListener(this);
		id_tv_right.setOnClickListener(this);

		// The launching intent must carry extras, with "img" for the avatar URL and "nick" for the
		// nickname.
		Bundle bundle = getIntent().getExtras();
		String uri = bundle.getString("img");
		String nick = bundle.getString("nick");
		id_edit_nick.setText(nick);

		// The same default head image is used while loading and on error.
		listener = ImageLoader.getImageListener(id_civ_user, R.mipmap.head_user, R.mipmap.head_user);
		imageLoader.get(uri, listener);

		// Puts the cursor after the last character of the prefilled nickname.
		id_edit_nick.setSelection(id_edit_nick.getText().length());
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_edit_nick:
			id_btn_save.setVisibility(View.VISIBLE);
			break;
		case R.id.id_btn_save:
			JSONObject object = new JSONObject();
			try {
				object.put("username", loginUser);
				object.put("nickname", id_edit_nick.getText());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpHelper.onChangeUserInfoRequest(object);
			break;
		case R.id.id_tv_left:
		case R.id.id_iv_back:
			// The left text and the back icon share this branch.
			if (isUpdate) {
				Intent intentBack = new Intent("com.jieli.wifibox.BACK_TALK");
				sendBroadcast(intentBack);
			}
			finish();
			break;
		case R.id.id_tv_right:
			// Resets the offline flag before the logout broadcast is sent.
			mApplication.setIsOffLine(false);
			Intent intentOut = new Intent("com.jieli.wifibox.OUT_LOGIN");
			sendBroadcast(intentOut);
			finish();
			break;
		}

	}
}
