/*
 * Stand-in for the Mi ad SDK, written from MiAdLoader's calls; a game brings the real SDK.
 * It contacts no ad network: it only lets the SDK's code run.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public final class MimoSdk {
    private static boolean sInitialized;
    private MimoSdk() {
    }

    /**
     * The stand-in never updates itself, so there is nothing to turn off.
     */
    public static void setEnableUpdate(boolean enable) {
    }

    /**
     * Answers success when an app id is given, failure when it is empty.
     */
    public static void init(Context context, String appId, String appKey, String appToken,
                            IMimoSdkListener listener) {
        sInitialized = appId != null && !appId.isEmpty();
        if (sInitialized) {
            listener.onSdkInitSuccess();
        } else {
            listener.onSdkInitFailed();
        }
    }

    /**
     * Workers load ads only after a successful init.
     */
    public static boolean isInitialized() {
        return sInitialized;
    }
}
