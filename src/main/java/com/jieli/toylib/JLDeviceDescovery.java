/*
 * Declares only private fields: a NativeManager, a native handle, a port and a running flag. It
 * has no constructor or methods.
 */
package com.jieli.toylib;

public class JLDeviceDescovery
{
	private NativeManager mTalker;
	private long nativeDescovery;
	private int port;
	private boolean isRunning;
}
