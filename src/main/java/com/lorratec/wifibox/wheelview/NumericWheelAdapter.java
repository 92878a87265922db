/*
 * Each index maps to minValue plus the index, so the adapter stores no numbers.
 */
package com.lorratec.wifibox.wheelview;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue inclusive, each shown through a
 * String.format pattern such as "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public String getItem(int index) {
        // Indexes outside 0 to count minus one give null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    public int getItemsCount() {
        // For 0 to 59 this gives 60.
        return maxValue - minValue + 1;
    }

    public int getMaximumLength() {
        // Widest text: for -5 to 12 the larger magnitude 12 has 2 digits, plus 1 for the minus
        // sign, so 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
