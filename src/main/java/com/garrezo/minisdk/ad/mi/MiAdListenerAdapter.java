/*
 * Implements every MimoAdListener callback as a no-op, so a listener can extend this class and
 * override only the events it handles.
 */
package com.garrezo.minisdk.ad.mi;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;

/**
 * Empty Mi ad listener, so that subclasses override only the events they need.
 */
class MiAdListenerAdapter implements MimoAdListener {
    @Override
    public void onAdFailed(String error) {
    }

    @Override
    public void onAdLoaded(int count) {
    }

    @Override
    public void onAdPresent() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdDismissed() {
    }
}
