// Stand-in for BlockCanary's com.github.moduth.blockcanary.BlockCanaryContext (not served by any registry):
// the configuration base whose methods AppBlockCanaryContext overrides. Nothing here watches the main thread.
package com.github.moduth.blockcanary;

public class BlockCanaryContext {

	/** Main-thread stall, in ms, counted as a block. */
	public int getConfigBlockThreshold() {
		return 1000;
	}

	/** Whether blocks are shown as notifications. */
	public boolean isNeedDisplay() {
		return true;
	}

	/** Folder, under external storage, for the block logs. */
	public String getLogPath() {
		return "/blockcanary/performance";
	}
}
