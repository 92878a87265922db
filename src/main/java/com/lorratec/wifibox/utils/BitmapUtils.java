package com.lorratec.wifibox.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap cropping, scaling and sampled decoding.
 */
public class BitmapUtils {

	/** The largest centred square of the bitmap. */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The shorter side: 400×300 gives side 300, x 50 and y 0.
		int side = w > h ? h : w;
		int x = (w - side) / 2;
		int y = (h - side) / 2;
		return Bitmap.createBitmap(bitmap, x, y, side, side);
	}

	/** The bitmap scaled to width by height. */
	public static Bitmap getBitmapThumbnail(Bitmap bitmap, int width, int height) {
		// Filtering smooths the result. The aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Decodes an image file with the largest power-of-two sample size that keeps it at least
	 * reqWidth by reqHeight; null when the file can't be read.
	 */
	public static Bitmap decodeSampledBitmapFromFd(String pathName, int reqWidth, int reqHeight) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(pathName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image's size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			// The second pass decodes the pixels at the chosen sample size.
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path, including after a failed decode.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// An image no larger than asked for is decoded at full size.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// The sample doubles while the halved image still covers the request. 4000×3000 asked
			// at 200×200 gives 2, 4, then 8, and stops at 250×187, decoding 500×375.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
