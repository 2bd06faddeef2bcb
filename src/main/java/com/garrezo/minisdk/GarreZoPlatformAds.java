/*
 * Gives host apps one static entry point to the SDK, and every method except the logger switch
 * forwards straight to the PlatformAds instance returned by getImpl. Ad display, the user id
 * lookup, the main activity's lifecycle events and runtime permission requests all pass through
 * unchanged. Each lifecycle event maps to exactly one PlatformAds call.
 */
package com.garrezo.minisdk;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.garrezo.minisdk.ads.PlatformAds;
import com.garrezo.minisdk.util.Logger;

/**
 * 平台广告
 */
@Keep
public class GarreZoPlatformAds {

    /**
     * 设置是否开启日志
     */
    public static void setLoggerEnabled(boolean enable) {
        // This is the only method here that does not go through PlatformAds; it sets the switch on
        // Logger directly.
        Logger.setEnable(enable);
    }

    /**
     * 设置是否开启插屏广告
     *
     * @param enabled 是否启用
     */
    public static void setInterstitialAdEnabled(boolean enabled) {
        getImpl().setInterstitialAdEnabled(enabled);
    }

    /**
     * 是否准备好了激励视频广告
     *
     * @return 布尔值
     */
    public static boolean isRewardVideoAdReady() {
        return getImpl().isRewardVideoReady();
    }

    /**
     * 显示奖励视频广告
     */
    public static void showRewardVideoAd(@NonNull OnRewardedListener listener) {
        // A placement of 0 is passed when the caller gives none.
        showRewardVideoAd(0, listener);
    }

    /**
     * 显示奖励视频广告
     */
    public static void showRewardVideoAd(int placement, @NonNull OnRewardedListener listener) {
        getImpl().showRewardVideoAd(placement, listener);
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitialAd() {
        getImpl().showInterstitialAd();
    }

    /**
     * 获取用户唯一标识
     *
     * @param callback 结果回调
     */
    public static void getUniqueUser(ResultCallback<String> callback) {
        // The id is delivered through the callback rather than returned.
        getImpl().getUserId(callback);
    }

    /* 以下为生命周期回调 */

    public static void onMainActivityCreated(@NonNull Activity mainActivity) {
        getImpl().onMainActivityCreated(mainActivity);
    }

    public static void onMainActivityResumed() {
        // Resume maps to resumeSdkServices, the counterpart of the pauseSdkServices call in
        // onMainActivityPaused.
        getImpl().resumeSdkServices();
    }

    public static void onMainActivityPaused() {
        // Pausing the main activity pauses play-time statistics, which report the span at once.
        getImpl().pauseSdkServices();
    }

    public static void onMainActivityDestroyed() {
        // Destroy only stops the play-duration statistics; no other PlatformAds teardown is
        // started from here.
        getImpl().stopPlayDurationStats();
    }


    /* 以下为和动态权限申请相关的方法 */

    public static void requestPermissions(@NonNull Activity activity) {
        getImpl().requestPermissions(activity);
    }

    /**
     * Forwards the activity's permission results unchanged, as the pair of requestPermissions
     * above.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        getImpl().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 获取{@link PlatformAds}实例
     */
    public static PlatformAds getImpl() {
        // The instance is looked up on every call rather than cached, so each facade method
        // reaches whatever getInstance returns at that moment.
        return PlatformAds.getInstance();
    }
}
