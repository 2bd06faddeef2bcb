/*
 * Offers a null-tolerant emptiness check; a string of only whitespace counts as not empty.
 */
package com.garrezo.minisdk.util;

import android.support.annotation.Keep;

@Keep
public final class StringUtils {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
