/*
 * Draws the image as a centre-cropped circle instead of the usual ImageView drawing, since
 * super.onDraw is never called and scaleType has no effect. The drawable is turned into a bitmap,
 * and a shader matrix scales it so its shorter side matches the circle's diameter and centres it
 * on the view. The circle is then filled with that shader.
 */
package com.lorratec.wifibox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle (centre-cropped).
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius comes from the padded content area, while the centre is the view's centre.
		// For example, a 100 × 80 view with padding 10 gives min(80, 60) / 2 = 30.
		float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// For a 200 × 100 bitmap and radius 30, scale is 60 / 100 = 0.6. The image becomes 120 ×
		// 60 and is shifted so its middle sits on (cx, cy), and the circle cuts off the extra
		// width.
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size (−1) gets a 1 × 1 bitmap rather than failing in
		// createBitmap.
		int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
