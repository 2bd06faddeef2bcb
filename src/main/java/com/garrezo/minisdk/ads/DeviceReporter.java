/*
 * Builds one device report from DeviceInfo and posts it through the shared ApiClient without
 * waiting; the logging callback runs later on the main thread.
 */
package com.garrezo.minisdk.ads;

import com.garrezo.minisdk.ads.network.ApiCallback;
import com.garrezo.minisdk.ads.network.ApiClient;
import com.garrezo.minisdk.device.DeviceInfo;

/**
 * Sends the device id, game and user agent to the server. The answer is only logged.
 */
public final class DeviceReporter {

    public static final String TAG = "DeviceReporter";

    /**
     * The device id is the IMEI only if DeviceInfo.initImei has already read it, so a report made
     * after the phone permission is granted sends the IMEI instead of ANDROID_ID.
     */
    public static void report() {
        ApiClient.getInstance()
                .reportDevice(DeviceInfo.getDeviceId(), DeviceInfo.getGameId(),
                        DeviceInfo.getUserAgent(AppContextHolder.get()))
                .enqueue(ApiCallback.<Void>logging(TAG, "上报设备信息"));
    }
}
