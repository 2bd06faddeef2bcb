/*
 * Ad networks an event can name, each carrying a fixed integer code readable through value or
 * getValue.
 */
package com.garrezo.minisdk.internal.ad;

import android.support.annotation.Keep;

@Keep
public enum AdPlatform {
    _4399(6), MI(3);

    public int value;

    AdPlatform(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
