package com.lorratec.wifibox.photoalbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * The picture viewer's gallery: it pages one picture per fling, hands every touch to the
 * detector set with setDetector (taps, double taps), and while the shown picture is zoomed a drag
 * pans the picture until its edge is reached, then moves the gallery.
 */
public class PicGallery extends Gallery {
	private GestureDetector gestureScanner;

	public PicGallery(Context context) {
		super(context);
	}

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PicGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDetector(GestureDetector detector) {
		gestureScanner = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, but its result is ignored, so the gallery still
		// gets each event.
		if (gestureScanner != null) {
			gestureScanner.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	private MyImageView zoomedImage() {
		View v = getSelectedView();
		if (v instanceof MyImageView) {
			MyImageView image = (MyImageView) v;
			// Zoomed means scaled beyond the minimum zoom.
			if (image.getScale() > image.getMiniZoom()) {
				return image;
			}
		}
		return null;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MyImageView image = zoomedImage();
		// When panBy does not take the drag, the gallery scrolls instead.
		if (image != null && image.panBy(-distanceX, -distanceY)) {
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// No paging while zoomed; the fling is left unhandled.
		if (zoomedImage() != null) {
			return false;
		}
		// One key press moves exactly one picture. A positive velocity, a swipe to the right, goes
		// to the previous picture.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
