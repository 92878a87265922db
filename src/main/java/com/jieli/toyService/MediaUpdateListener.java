/*
 * Callback for per-channel playback progress. It receives the duration worked out when that
 * channel started playing and the current timestamp.
 */
package com.jieli.toyService;

public interface MediaUpdateListener
{
	public void onTimeUpdate(int ch, int duration, int time);
}
