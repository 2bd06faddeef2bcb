/*
 * Wraps android.util.Log at debug, info and error levels behind one static switch; when enabled is
 * false, every call is dropped. The switch starts true, setEnable changes it and enabled() reads
 * it.
 */
package com.garrezo.minisdk.util;

import android.support.annotation.Keep;
import android.util.Log;

@Keep
public final class Logger {

    public static boolean enabled = true;

    public static void d(final String tag, final String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(final String tag, final String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    public static void i(final String tag, final String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void setEnable(boolean enable) {
        enabled = enable;
    }
}
