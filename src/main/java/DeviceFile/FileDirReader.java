package DeviceFile;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files received from the device (directory listings, ID3 tags, pulled files): write them as
 * they arrive, read them back whole. Failures are logged and give null.
 */
public class FileDirReader {
	private static final String TAG = "FileDirReader";

	/**
	 * Opens the file for writing from its start; null when it cannot be opened.
	 */
	public static FileOutputStream openFile(File file) {
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			Log.e(TAG, "openFile " + file + ": " + e);
			return null;
		}
	}

	/**
	 * A null stream, as openFile gives when the file cannot be opened, or null data is ignored, so
	 * callers need not check each chunk. A failed write is only logged.
	 */
	public static void writeFile(FileOutputStream out, byte[] data) {
		if (out == null || data == null)
			return;
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "writeFile: " + e);
		}
	}

	public static void closeFile(FileOutputStream out) {
		if (out == null)
			return;
		try {
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "closeFile: " + e);
		}
	}

	/**
	 * The whole file; null when it cannot be read.
	 */
	public static byte[] readFileBytes(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop ends at end of file, where read returns -1.
			while ((n = in.read(buf)) > 0)
				bos.write(buf, 0, n);
			return bos.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "readFileBytes " + file + ": " + e);
			return null;
		} finally {
			// in stays null when the file could not be opened, so only an opened stream is closed.
			// A failing close is ignored because the bytes have already been read.
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * The whole file as UTF-8 text (the device's JSON listings); null when it cannot be read.
	 */
	public static String readFile(File file) {
		byte[] data = readFileBytes(file);
		return data == null ? null : new String(data, java.nio.charset.Charset.forName("UTF-8"));
	}
}
