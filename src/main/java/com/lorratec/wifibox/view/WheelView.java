package com.lorratec.wifibox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker drawn on a canvas: setData fills it, a drag scrolls it and it settles on the
 * nearest item, drawn larger and in black between two lines; five rows are shown.
 */
public class WheelView extends View {
	private List<String> data = new ArrayList<String>();
	private static final int ITEMS_SHOWN = 5;
	private final float normalTextSize, selectedTextSize, unitHeight, lineHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	/** Scroll offset in pixels; item i is centred when offset == i * unitHeight. */
	private float offset;
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		normalTextSize = 14 * density;
		selectedTextSize = 22 * density;
		unitHeight = 40 * density;
		lineHeight = density;
		scroller = new Scroller(context);
	}

	public void setData(List<String> data) {
		this.data = data != null ? data : new ArrayList<String>();
		offset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize((int) (unitHeight * ITEMS_SHOWN), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += lastY - event.getY();
			lastY = event.getY();
			offset = Math.max(0, Math.min(offset, unitHeight * (data.size() - 1)));
			invalidate();
			break;
		default:
			int target = Math.round(offset / unitHeight);
			scroller.startScroll(0, (int) offset, 0, (int) (target * unitHeight - offset));
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset = scroller.getCurrY();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(lineHeight);
		canvas.drawLine(0, centerY - unitHeight / 2, getWidth(), centerY - unitHeight / 2, paint);
		canvas.drawLine(0, centerY + unitHeight / 2, getWidth(), centerY + unitHeight / 2, paint);
		int selected = Math.round(offset / unitHeight);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < data.size(); i++) {
			float y = centerY + i * unitHeight - offset;
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
			paint.setTextSize(i == selected ? selectedTextSize : normalTextSize);
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
