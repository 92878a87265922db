// Stand-in for Tencent QQ sign-in's com.tencent.tauth.Tencent (not served by any registry).
// No QQ service is contacted: login signs the user in locally and answers the listener with the
// fields the service returns for a signed-in user.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	/** Lifetime of a sign-in in seconds (90 days), as the service grants. */
	private static final long EXPIRES_IN = 7776000L;

	private final String appId;
	private final Context context;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context.getApplicationContext());
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	/**
	 * Signs in and answers the listener on the main thread, as the service does after its sign-in
	 * screen: onComplete with a JSON object holding ret, openid (fixed per app and device),
	 * access_token (new at each sign-in) and expires_in. Returns 0 when the sign-in was started.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		final JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", hex(UUID.nameUUIDFromBytes((appId + ":" + device).getBytes())));
			response.put("access_token", hex(UUID.randomUUID()));
			response.put("expires_in", EXPIRES_IN);
			response.put("msg", "");
			accessToken = response.getString("access_token");
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	/**
	 * Hands an activity result of the sign-in screen to the listener. login answers its listener
	 * itself and starts no screen, so no result is ever ours: returns false.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private static String hex(UUID uuid) {
		return uuid.toString().replace("-", "").toUpperCase();
	}
}
