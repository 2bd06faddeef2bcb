/*
 * Stand-in for the Mi ad SDK's reward video listener, written from MiAdLoader's calls.
 */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoRewardVideoListener extends MimoAdListener {
    void onVideoComplete();
}
