/*
 * Names the two ad formats the SDK reports and gives each the number the server receives as
 * adtype: 1 for rewarded, 2 for interstitial.
 */
package com.garrezo.minisdk.ads.manager;

import android.support.annotation.Keep;

@Keep
public enum AdType {
    /**
     * Each constant carries a fixed int, sent to the server with ad events.
     */
    REWARDED(1), INTERSTITIAL(2);

    public int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
