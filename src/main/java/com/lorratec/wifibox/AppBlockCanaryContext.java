/*
 * Configures BlockCanary with a 500 millisecond block threshold, no on-screen display of detected
 * blocks, and the given log directory path.
 */
package com.lorratec.wifibox;

import com.github.moduth.blockcanary.BlockCanaryContext;

public class AppBlockCanaryContext extends BlockCanaryContext {

    @Override
    public int getConfigBlockThreshold() {
        return 500;
    }

    @Override
    public boolean isNeedDisplay() {
        return false;
    }

    @Override
    public String getLogPath() {
        return "/blockcanary/performance";
    }
}
