package com.jieli.juson.libtoycamera;

/**
 * Wrapper class for the resources layout, ids, etc.
 * This will be overwritten when a resource is added or modified.
 */
public final class R {

    public static final class string {
        public static final int app_name = 0x7f070037;
    }
}
