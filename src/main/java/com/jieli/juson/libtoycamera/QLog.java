/*
 * Wraps android.util.Log at four levels and runs String.format on the message first. The arguments
 * are Strings, so only %s specifiers fit, and a lone % in the text throws.
 */
package com.jieli.juson.libtoycamera;

import android.util.Log;

public class QLog {
    public static void d(String tag, String format, String ... params) {
        Log.d(tag, String.format(format, params));
    }

    public static void i(String tag, String format, String ... params) {
        Log.i(tag, String.format(format, params));
    }

    public static void w(String tag, String format, String ... params) {
        Log.w(tag, String.format(format, params));
    }

    public static void e(String tag, String format, String ... params) {
        Log.e(tag, String.format(format, params));
    }
}
