/*
 * Collects the identifiers sent to the server: a device id that prefers the IMEI over ANDROID_ID,
 * the package name as game id, and the WebView user agent. The IMEI lives in a static field that
 * initImei fills once permission is granted, so what getDeviceId returns depends on whether that
 * has already run.
 */
package com.garrezo.minisdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.garrezo.minisdk.ads.AppContextHolder;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.StringUtils;

public final class DeviceInfo {

    public static final String TAG = "DeviceInfo";

    /**
     * Null until initImei has read it.
     */
    public static String imei;

    /**
     * The IMEI once it has been read, else ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        // An empty IMEI, like a null one, falls back to ANDROID_ID.
        if (!StringUtils.isEmpty(imei)) {
            return imei;
        }
        return Settings.Secure.getString(AppContextHolder.get().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The game's package name.
     */
    public static String getGameId() {
        return AppContextHolder.get().getPackageName();
    }

    public static String getUserAgent(Context context) {
        // Uses the context as given, while the other getters use the application context.
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Called once READ_PHONE_STATE is granted. A refusal leaves the IMEI unread.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void initImei(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // From Android O on the IMEI call is used and earlier the older getDeviceId; a null
            // answer leaves imei null, so getDeviceId still falls back.
            imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (SecurityException e) {
            Logger.e(TAG, "读取imei失败：" + e.getMessage());
        }
    }
}
