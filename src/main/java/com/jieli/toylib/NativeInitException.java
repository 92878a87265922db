/*
 * Checked exception that MediaPlayer2's constructors throw when the native player handle is 0.
 */
package com.jieli.toylib;

public class NativeInitException extends Exception {
	public NativeInitException(String detailMessage) {
		super(detailMessage);
	}
}
