/*
 * Receives the outcome of AdLoader.initialize, with a message when it fails.
 */
package com.garrezo.minisdk.internal.ad;

import android.support.annotation.Keep;

@Keep
public interface InitializeCallback {
    void onInitializeFailed(String msg);

    void onInitializeSucceed();
}
