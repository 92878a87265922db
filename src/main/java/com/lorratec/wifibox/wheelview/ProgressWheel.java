package com.lorratec.wifibox.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorratec.wifibox.R;

/**
 * A ring progress indicator: progress runs in degrees from 0 to 360 and is drawn as an arc over
 * a rim, with a text (such as "42%") in the middle. Colours and sizes come from the ProgressWheel
 * attributes. incrementProgress may be called from a worker thread.
 */
public class ProgressWheel extends View {
	private volatile int progress = 0;
	private volatile String text = "";
	private int barColor, rimColor, circleColor, contourColor, textColor;
	private float barWidth, rimWidth, contourSize, textSize;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		barWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, 20 * density);
		rimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, 20 * density);
		barColor = a.getColor(R.styleable.ProgressWheel_barColor, 0xAA000000);
		rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, 0xAADDDDDD);
		circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, Color.TRANSPARENT);
		contourColor = a.getColor(R.styleable.ProgressWheel_contourColor, 0xAA000000);
		contourSize = a.getDimension(R.styleable.ProgressWheel_contourSize, 0);
		textColor = a.getColor(R.styleable.ProgressWheel_textColor, Color.BLACK);
		textSize = a.getDimension(R.styleable.ProgressWheel_textSize, 20 * density);
		if (a.hasValue(R.styleable.ProgressWheel_text)) {
			text = a.getString(R.styleable.ProgressWheel_text);
		}
		a.recycle();
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(rimColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		circlePaint.setColor(circleColor);
		contourPaint.setColor(contourColor);
		contourPaint.setStyle(Paint.Style.STROKE);
		contourPaint.setStrokeWidth(contourSize);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Advances one degree (wrapping after 360) and shows the matching percentage.
	 */
	public void incrementProgress() {
		progress++;
		if (progress > 360) {
			progress = 0;
		}
		text = Math.round(progress / 3.6f) + "%";
		postInvalidate();
	}

	/**
	 * Back to an empty ring showing "0%".
	 */
	public void resetCount() {
		progress = 0;
		text = "0%";
		postInvalidate();
	}

	/**
	 * @param i the progress in degrees, 0 to 360
	 */
	public void setProgress(int i) {
		progress = i;
		postInvalidate();
	}

	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = Math.max(barWidth, rimWidth) / 2 + contourSize;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
		canvas.drawArc(circleBounds, 360, 360, false, circlePaint);
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		if (contourSize > 0) {
			canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleBounds.width() / 2 + Math.max(barWidth, rimWidth) / 2, contourPaint);
		}
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		String shown = text;
		if (shown != null) {
			canvas.drawText(shown, circleBounds.centerX(), circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		}
	}
}
