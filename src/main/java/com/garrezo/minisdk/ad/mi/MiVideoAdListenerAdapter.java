/*
 * Extends the no-op ad listener with a no-op onVideoComplete, giving MimoRewardVideoListener a
 * base whose every callback does nothing.
 */
package com.garrezo.minisdk.ad.mi;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

/**
 * Empty Mi reward video listener, so that subclasses override only the events they need.
 */
class MiVideoAdListenerAdapter extends MiAdListenerAdapter implements MimoRewardVideoListener {
    @Override
    public void onVideoComplete() {
    }
}
