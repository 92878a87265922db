package com.lorratec.wifibox.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture in the viewer that fits the view at scale 1 and zooms up to getMaxZoom() about its
 * centre; when zoomed it can be panned within its edges.
 */
public class MyImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	/** Fits the picture into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The zoom and pan on top of the fit. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new picture starts unzoomed and fitted.
		suppMatrix.reset();
		fitBase();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits on every layout, since the view size sets the base scale. suppMatrix is kept.
		fitBase();
	}

	private void fitBase() {
		Drawable d = getDrawable();
		// Before the first layout the width is 0, and a drawable without an intrinsic size cannot
		// be fitted; both wait for a later call.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		// A 1000×500 picture in a 500×500 view gets min(0.5, 1) = 0.5. That makes it 500×250,
		// moved down by 125 to centre it.
		float scale = Math.min(getWidth() / w, getHeight() / h);
		baseMatrix.reset();
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
		center();
	}

	public float getScale() {
		// Read from suppMatrix only, so 1 means fitted. This holds because only scales and
		// translations are applied.
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public float getMiniZoom() {
		return 1f;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	/**
	 * Zooms about the view's centre to the scale, kept between getMiniZoom() and getMaxZoom().
	 */
	public void zoomTo(float scale) {
		// Clamped: 5 gives 4 and 0.5 gives 1.
		scale = Math.max(getMiniZoom(), Math.min(scale, MAX_ZOOM));
		// The scale is relative, so going from 2 to 3 post-scales by 1.5.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, getWidth() / 2f, getHeight() / 2f);
		center();
	}

	/**
	 * Moves the zoomed picture, keeping its edges at or beyond the view's.
	 *
	 * @return whether it moved sideways (false once an edge stops it)
	 */
	boolean panBy(float dx, float dy) {
		float left = getBitmapRect().left;
		suppMatrix.postTranslate(dx, dy);
		center();
		// A sideways move under 1 px counts as stopped, which tells the caller the picture is
		// against a side edge.
		return Math.abs(getBitmapRect().left - left) >= 1f;
	}

	private RectF getBitmapRect() {
		Drawable d = getDrawable();
		// Without a drawable the rect is empty.
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		displayMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Centres a picture smaller than the view and pulls a larger one back to the edges, then shows
	 * the result.
	 */
	private void center() {
		RectF rect = getBitmapRect();
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			// A picture 800 px wide in a 500 px view with its left at 50 gets dx = -50. One 300 px
			// wide is centred at left = 100.
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		suppMatrix.postTranslate(dx, dy);
		// Base first, then supp, so zoom and pan apply in view coordinates on top of the fit.
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}
}
