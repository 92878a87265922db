package jieli.kay.devwlanctrl.debug;

import android.util.Log;

/**
 * Log front shared by the device libraries (LAN, cloud, multi-room player, box hub); every call goes
 * straight to android.util.Log with the same tag and text.
 */
public class Jlog {

	/**
	 * There is no level switch here: every message reaches android.util.Log, whatever the build.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
