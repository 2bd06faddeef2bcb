/*
 * Receives reward video events from an AdLoader. Clicks, shows and completions name the serving
 * AdPlatform, while the close event and the reward grant carry nothing.
 */
package com.garrezo.minisdk.internal.ad;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public interface RewardVideoAdListenerAdapter {
    void onRewardVideoAdClicked(@NonNull AdPlatform adPlatform);

    void onRewardVideoAdClosed();

    void onRewarded();

    void onRewardVideoAdShowed(@NonNull AdPlatform adPlatform);

    void onRewardedVideoCompleted(@NonNull AdPlatform adPlatform);
}
