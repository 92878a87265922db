package com.lorratec.wifibox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that keeps its sideways drags from being taken by an enclosing pager or
 * scroll view while it is being touched.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (getParent() != null) {
			// The parent is asked not to intercept only on DOWN and MOVE; on UP, CANCEL and any
			// other action the request is lifted, so the parent can take later gestures. getAction
			// keeps the pointer index, so second-finger events also lift it.
			getParent().requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
		}
		return super.dispatchTouchEvent(ev);
	}
}
