/*
 * Acts as the host game's entry point to the SDK, passing ad calls to AdLoaderManager, user id
 * requests to UserService, and pause and resume signals to GameStateNotifier. init must run first
 * because it stores the Context that other methods read, then starts the user service, the ad
 * loader and the play-duration stats service. Device reporting is gated on the phone-state
 * permission: init reports at once only below Android 10 with that permission held, and
 * onRequestPermissionsResult reports after the request made by requestPermissions.
 * resumeSdkServices restarts the stats service when it is not found among the running services.
 */
package com.garrezo.minisdk.ads;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.garrezo.minisdk.OnRewardedListener;
import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.ads.manager.AdLoaderManager;
import com.garrezo.minisdk.user.UserService;
import com.garrezo.minisdk.device.DeviceInfo;
import com.garrezo.minisdk.internal.stats.PlayDurationStatsService;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.PermissionsUtils;

import java.util.Iterator;
import java.util.List;

public class PlatformAds {

    public static final String TAG = "GarreZoPlatformAds";

    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @SuppressLint("StaticFieldLeak")
    public static PlatformAds instance;

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static PlatformAds getInstance() {
        if (instance == null) {
            synchronized (PlatformAds.class) {
                if (instance == null) {
                    instance = new PlatformAds();
                }
            }
        }
        return instance;
    }

    /**
     * Set only by init and null before it, so getContext, onRequestPermissionsResult,
     * stopPlayDurationStats and resumeSdkServices expect init to have run.
     */
    public Context context;

    @NonNull
    public Context getContext() {
        return context;
    }

    public void showRewardVideoAd(int placement, @NonNull OnRewardedListener listener) {
        AdLoaderManager.getInstance().showRewardVideoAd(placement, listener);
    }

    /**
     * Matches the request code 233 used by requestPermissions and looks only at index 0; below
     * Android 10 that entry is READ_PHONE_STATE, but from Android 10 on it is the storage
     * permission, so the IMEI branch is skipped.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 233 && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(PERMISSION_READ_PHONE_STATE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG, "onRequestPermissionsResult: 读取手机imei权限已获取");
                DeviceInfo.initImei(context);
            }
        }
        // Runs on every call, whatever the request code or grant result.
        DeviceReporter.report();
    }

    public void onMainActivityCreated(@NonNull Activity mainActivity) {
        AdLoaderManager.getInstance().onMainActivityCreated(mainActivity);
    }

    /**
     * The context is stored before anything else so later calls can use it. Below Android 10
     * without the phone-state permission, the device report is left to onRequestPermissionsResult.
     */
    public void init(@NonNull Context context) {
        this.context = context;
        Logger.d(TAG, "ua = " + DeviceInfo.getUserAgent(context));
        UserService.getInstance().init();
        AdLoaderManager.getInstance().initialize(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && PermissionsUtils.hasPermissions(context, PERMISSION_READ_PHONE_STATE)) {
            DeviceReporter.report();
        }
        PlayDurationStatsService.startStatsService(context);
    }

    public void showRewardVideoAd(@NonNull OnRewardedListener listener) {
        // Placement 0 is the default, and AdLoaderManager reports it with the shown event.
        showRewardVideoAd(0, listener);
    }

    public void getUserId(ResultCallback<String> callback) {
        UserService.getInstance().requestUserId(callback);
    }

    public void setInterstitialAdEnabled(boolean enabled) {
        AdLoaderManager.getInstance().setInterstitialAdEnabled(enabled);
    }

    public boolean isRewardVideoReady() {
        return AdLoaderManager.getInstance().isRewardVideoAdReady();
    }

    /**
     * Below Android 10, READ_PHONE_STATE is placed first so its result lands at index 0, where
     * onRequestPermissionsResult reads it. No dialog is shown when PermissionsUtils reports the
     * permissions already held.
     */
    public void requestPermissions(@NonNull Activity activity) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{PERMISSION_READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{PERMISSION_READ_PHONE_STATE, PERMISSION_READ_EXTERNAL_STORAGE};
        }
        if (!PermissionsUtils.hasPermissions(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 233);
        }
    }

    public void stopPlayDurationStats() {
        PlayDurationStatsService.stopStatsService(context);
    }

    public void pauseSdkServices() {
        GameStateNotifier.getInstance().notifyPause();
    }

    /**
     * Notifies listeners first, then returns early, without checking the stats service, if no
     * ActivityManager is available.
     */
    public void resumeSdkServices() {
        GameStateNotifier.getInstance().notifyResume();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        // Stays true when the service list is null or the stats service is missing from it, and
        // either case leads to a restart.
        boolean notRunning = true;
        List<ActivityManager.RunningServiceInfo> runningServices = am
                .getRunningServices(4);
        if (runningServices != null) {
            Iterator<ActivityManager.RunningServiceInfo> iterator = runningServices
                    .iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo info = iterator.next();
                // Compares against a hard-coded class name, so moving or renaming
                // PlayDurationStatsService without updating this string makes every resume start
                // it again.
                if (info.service.getClassName().equals(
                        "com.garrezo.minisdk.internal.stats.PlayDurationStatsService")) {
                    notRunning = false;
                }
            }
        }

        // 统计服务未在运行时重新启动
        if (notRunning) {
            PlayDurationStatsService.startStatsService(context);
        }
    }

    public void showInterstitialAd() {
        AdLoaderManager.getInstance().showInterstitialAd();
    }
}
