/*
 * Passes each tag and message straight to the matching android.util.Log level.
 */
package com.lorratec.wifibox.utils;

import android.util.Log;

/**
 * Short names for android.util.Log.
 */
public class L {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
