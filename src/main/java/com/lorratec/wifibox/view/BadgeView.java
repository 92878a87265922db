/*
 * Styles itself once in the constructor with a red 9 dp rounded background, white bold 11 sp text
 * and centred gravity. The count shown is whatever setText gives.
 */
package com.lorratec.wifibox.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small count badge: white bold text on a red rounded background.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// The 9 dp radius is converted to pixels with the screen density, so the corners look
		// alike on every density.
		bg.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics()));
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(getTypeface(), android.graphics.Typeface.BOLD);
		setGravity(Gravity.CENTER);
		// Horizontal padding only, so the badge's height follows the text size.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		setPadding(pad, 0, pad, 0);
	}
}
