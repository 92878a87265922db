/*
 * Receives start and finish callbacks for a wheel view's scrolling.
 */
package com.lorratec.wifibox.wheelview;

public interface OnWheelScrollListener {
    void onScrollingFinished(WheelView wheel);

    void onScrollingStarted(WheelView wheel);
}
