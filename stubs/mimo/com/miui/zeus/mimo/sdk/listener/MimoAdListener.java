/*
 * Stand-in for the Mi ad SDK's ad listener, written from MiAdLoader's calls.
 */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {
    void onAdFailed(String error);

    void onAdLoaded(int count);

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();
}
