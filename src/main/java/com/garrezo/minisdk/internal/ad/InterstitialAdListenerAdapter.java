/*
 * Receives interstitial ad events from an AdLoader. Clicks and shows name the serving AdPlatform;
 * the close event does not.
 */
package com.garrezo.minisdk.internal.ad;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public interface InterstitialAdListenerAdapter {
    void onInterstitialAdClicked(@NonNull AdPlatform adPlatform);

    void onInterstitialAdClose();

    void onInterstitialAdShowed(@NonNull AdPlatform adPlatform);
}
