// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served by any registry): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String provider, String userId) {
	}
}
