/*
 * The ImageView draws its image first, and then a white 3 dp stroked arc is drawn over it. The arc
 * starts at twelve o'clock and runs clockwise for a length in proportion to progress. setProgress
 * stores the clamped value and redraws.
 */
package com.lorratec.wifibox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * A round image button with a progress ring drawn around its edge; setProgress takes 0 to 100
 * (100 is a full ring).
 */
public class CircleProgressView extends ImageView {
	private int progress;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
		ringPaint.setColor(Color.WHITE);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped, so 150 gives 100 and −5 gives 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc's box is the centred square inset by half the stroke width, so the whole stroke
		// stays inside the view.
		float half = ringPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		// For example, progress 25 sweeps 90°, from −90 (top) to 0 (right).
		canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
	}
}
