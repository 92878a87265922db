/*
 * The adapter reads the given list on every call instead of copying it, so later changes to the
 * list are what the wheel is given.
 */
package com.lorratec.wifibox.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorratec.wifibox.wheelview.WheelAdapter;

import java.util.List;

/**
 * The wheel of the wheelview package, filled from a list of strings by setData.
 */
public class WheelView extends com.lorratec.wifibox.wheelview.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(final List<String> data) {
		setAdapter(new WheelAdapter() {
			public int getItemsCount() {
				return data.size();
			}

			public String getItem(int index) {
				return data.get(index);
			}

			public int getMaximumLength() {
				// For "5", "10" and "100" this gives 3; an empty list gives 0.
				int max = 0;
				for (String item : data) {
					max = Math.max(max, item.length());
				}
				return max;
			}
		});
	}
}
