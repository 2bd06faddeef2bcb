/*
 * Stand-in for the Mi ad SDK's interstitial worker, written from MiAdLoader's calls.
 */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void load(String posId);

    boolean isReady();

    void show();

    void recycle();
}
