/*
 * Stand-in for the Mi ad SDK's init listener, written from MiAdLoader's calls.
 */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
