/*
 * Contract for one ad network backend. initialize reports through InitializeCallback, the loader
 * preloads and shows interstitial and reward video ads, and show events flow back through the
 * listener adapters. Factory yields instances, and @Keep stops code shrinking from removing or
 * renaming them.
 */
package com.garrezo.minisdk.internal.ad;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public interface AdLoader {
    void initialize(@NonNull Context context, @NonNull InitializeCallback initializeCallback);

    boolean isRewardVideoAdReady();

    void onMainActivityCreated(@NonNull Activity activity);

    void preloadInterstitialAd();

    void preloadRewardVideoAd();

    void showInterstitialAd(@NonNull InterstitialAdListenerAdapter adListenerAdapter);

    void showRewardVideoAd(int placement, @NonNull RewardVideoAdListenerAdapter adListenerAdapter);

    @Keep
    interface Factory  {
        AdLoader create();
    }

}
