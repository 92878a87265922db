package com.lorratec.wifibox.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;

import com.lorratec.wifibox.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: toasts, sizes, sounds, paths, byte order and checks.
 */
public class Utils {
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** Clicks closer together than this, in ms, count as one. */
	private static final int MIN_CLICK_DELAY = 500;
	/**
	 * One value is shared by every caller, so a fast click anywhere blocks clicks everywhere else.
	 */
	private static long lastClickTime;

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	/** Tells that the device is not connected. */
	public static void mToast(Context context) {
		android.widget.Toast.makeText(context, R.string.Disconnect_please_connect_with_the_device,
				android.widget.Toast.LENGTH_SHORT).show();
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 1 dp at density 2.75 gives 3.25, so 3; 100 dp at
		// 1.5 gives 150.
		return (int) (dpValue * scale + 0.5f);
	}

	/** Plays a raw sound once and frees the player when it ends. */
	public static void playSound(Context context, int rawId) {
		if (context == null) {
			return;
		}
		MediaPlayer player = MediaPlayer.create(context, rawId);
		// create returns null when the sound cannot be prepared.
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Each call makes its own player, so each one is released when it finishes.
				mp.release();
			}
		});
		player.start();
	}

	/** True when called again within MIN_CLICK_DELAY of the last accepted click. */
	public static synchronized boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A rejected click leaves lastClickTime unchanged. Taps at 0, 300 and 600 ms are accepted,
		// rejected and accepted.
		if (time - lastClickTime < MIN_CLICK_DELAY) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** The file name without its extension, e.g. "song.mp3" gives "song". */
	public static String getFileNameNoEx(String filename) {
		if (filename != null && filename.length() > 0) {
			int dot = filename.lastIndexOf('.');
			// The last dot wins: "a.b.mp3" gives "a.b". A name with no dot comes back whole.
			if (dot > -1 && dot < filename.length()) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	/** The external storage root plus the given folder ("/A1GroupChat/"), created if missing. */
	public static String getParentRootPath(String dir) {
		// dir is appended as is, so it must start with a separator.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + dir;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/** The chat folder of one user and device below the root path, created if missing. */
	public static String getGroupChatPath(String rootPath, String name) {
		String path = rootPath + name;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/** Big-endian: the highest byte first, as the command frames carry their words. */
	public static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		// 0x12345678 gives 12 34 56 78.
		src[0] = (byte) ((value >> 24) & 0xFF);
		src[1] = (byte) ((value >> 16) & 0xFF);
		src[2] = (byte) ((value >> 8) & 0xFF);
		src[3] = (byte) (value & 0xFF);
		return src;
	}

	/** Little-endian: the lowest byte first. */
	public static byte[] intToBytes2(int value) {
		// 0x12345678 gives 78 56 34 12.
		byte[] src = new byte[4];
		src[0] = (byte) (value & 0xFF);
		src[1] = (byte) ((value >> 8) & 0xFF);
		src[2] = (byte) ((value >> 16) & 0xFF);
		src[3] = (byte) ((value >> 24) & 0xFF);
		return src;
	}

	/** The arrays joined in order into one. */
	public static byte[] sysCopy(List<byte[]> srcArrays) {
		// The total length is found first, so the result is allocated once.
		int len = 0;
		for (byte[] srcArray : srcArrays) {
			len += srcArray.length;
		}
		byte[] destArray = new byte[len];
		int destLen = 0;
		for (byte[] srcArray : srcArrays) {
			System.arraycopy(srcArray, 0, destArray, destLen, srcArray.length);
			destLen += srcArray.length;
		}
		return destArray;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The current local time as "yyyy-MM-dd HH:mm:ss". */
	public static String getTimeDate() {
		// A new formatter on each call, since SimpleDateFormat is not safe to share between
		// threads.
		return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(new Date());
	}

	/** Milliseconds since 1970 of a time in getTimeDate's form, 0 if it does not parse. */
	public static long getTimeTicks(String time) {
		try {
			// Parsed in the default time zone and locale, as getTimeDate writes it.
			return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The text before the first NUL character, as C strings from the device end. */
	public static String interceptChar0Before(String s) {
		if (s == null) {
			return null;
		}
		int index = s.indexOf('\0');
		// "abc\0xyz" gives "abc". Text with no NUL comes back whole.
		return index < 0 ? s : s.substring(0, index);
	}

	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
	}

	/** A mainland China mobile number: 11 digits starting with 13 to 19. */
	public static boolean isMobileNO(String mobiles) {
		// "13812345678" matches. Eleven digits starting "12" do not.
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
