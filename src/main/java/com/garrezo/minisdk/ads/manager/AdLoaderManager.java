/*
 * Chooses an ad loader by trying the factory class names below in order through reflection, then
 * starts its asynchronous initialisation. Preloading starts only once both the
 * initialisation-success callback and onMainActivityCreated have happened, in either order. The
 * started flag makes sure it runs once. Show calls wrap the caller's listener, send shown and
 * clicked events to AdEventReporter, and preload the next ad of the same kind after one closes.
 */
package com.garrezo.minisdk.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garrezo.minisdk.OnRewardedListener;
import com.garrezo.minisdk.internal.ad.AdLoader;
import com.garrezo.minisdk.internal.ad.AdPlatform;
import com.garrezo.minisdk.internal.ad.InitializeCallback;
import com.garrezo.minisdk.internal.ad.InterstitialAdListenerAdapter;
import com.garrezo.minisdk.internal.ad.RewardVideoAdListenerAdapter;
import com.garrezo.minisdk.util.Logger;

public class AdLoaderManager {

    public static final String TAG = "AdLoaderManager";

    /**
     * Order sets priority: the first class that loads, casts to AdLoader.Factory and creates a
     * loader wins, and the second is tried only if the first fails.
     */
    public static final String[] FACTORY_CLASS_NAMES = {
            "com.garrezo.minisdk.ad.mi.MiAdLoaderFactory",
            "com.garrezo.minisdk.ad.m4399._4399AdLoaderFactory"
    };


    public static AdLoaderManager instance;

    /**
     * Created on first call without locking.
     */
    public static AdLoaderManager getInstance() {
        if (instance == null) {
            instance = new AdLoaderManager();
        }
        return instance;
    }

    /**
     * Null before initialize, or when no factory succeeded, which is why every use checks it
     * first.
     */
    @Nullable
    public AdLoader adLoader;

    /**
     * Set by the initialisation-success callback, set by onMainActivityCreated, and set by
     * startAds so preloading happens only once.
     */
    public boolean initialized;
    public boolean activityCreated;
    public boolean started;

    /**
     * interstitialAdEnabled is read only here, so enabling it after ads have started does not
     * trigger an interstitial preload at this point.
     */
    private void startAds() {
        started = true;
        preloadRewardVideo();
        if (interstitialAdEnabled) {
            preloadInterstitial();
        }
    }

    private void preloadInterstitial() {
        if (adLoader != null) {
            adLoader.preloadInterstitialAd();
        }
    }

    private void preloadRewardVideo() {
        if (adLoader != null) {
            adLoader.preloadRewardVideoAd();
        }
    }

    /**
     * newInstance needs a public no-argument constructor. Any exception, including one thrown by
     * create, is logged and the next name is tried. Returns null when every name fails.
     */
    @Nullable
    private AdLoader createAdLoader() {
        for (String factory : FACTORY_CLASS_NAMES) {
            try {
                Class clazz = Class.forName(factory);
                AdLoader.Factory adLoaderFactory = (AdLoader.Factory) clazz.newInstance();
                return adLoaderFactory.create();
            } catch (Exception e) {
                Log.e(TAG, factory + " not found!");
            }
        }
        return null;
    }

    /**
     * Does nothing when no loader exists. Only onRewarded reaches the caller's listener; the other
     * events are reported, and closing the ad preloads the next one.
     */
    public void showRewardVideoAd(final int placement, @NonNull final OnRewardedListener listener) {
        if (adLoader != null) {
            adLoader.showRewardVideoAd(placement, new RewardVideoAdListenerAdapter() {
                @Override
                public void onRewarded() {
                    listener.onRewarded();
                }

                @Override
                public void onRewardedVideoCompleted(@NonNull AdPlatform platform) {
                    AdEventReporter.reportRewardedVideoCompleted(platform.getValue());
                }

                @Override
                public void onRewardVideoAdClicked(@NonNull AdPlatform platform) {
                    AdEventReporter.reportAdClicked(platform.getValue(), AdType.REWARDED);
                }

                @Override
                public void onRewardVideoAdClosed() {
                    // Preloads the next reward video as soon as this one closes.
                    preloadRewardVideo();
                }

                @Override
                public void onRewardVideoAdShowed(@NonNull AdPlatform platform) {
                    AdEventReporter.reportAdShowed(platform.getValue(), AdType.REWARDED, placement);
                }
            });
        }
    }

    public boolean interstitialAdEnabled = true;

    /**
     * Covers the case where initialisation finished before the activity existed; otherwise
     * onInitializeSucceed starts the ads.
     */
    public void onMainActivityCreated(@NonNull Activity activity) {
        activityCreated = true;
        if (adLoader != null) {
            adLoader.onMainActivityCreated(activity);
        }
        if (initialized && !started) {
            startAds();
        }
    }

    /**
     * Replaces any existing loader on each call.
     */
    public void initialize(@NonNull Context context) {
        adLoader = createAdLoader();
        if (adLoader != null) {
            adLoader.initialize(context, new InitializeCallback() {
                @Override
                public void onInitializeSucceed() {
                    Logger.d(TAG, "广告加载器初始化成功");
                    initialized = true;
                    if (activityCreated && !started) {
                        startAds();
                    }
                }

                @Override
                public void onInitializeFailed(String errMsg) {
                    // Failure is only logged: initialized stays false, so startAds never runs and
                    // nothing is preloaded.
                    Logger.d(TAG, "广告加载器初始化失败：" + errMsg);
                }
            });
        }
    }

    public void setInterstitialAdEnabled(boolean enabled) {
        interstitialAdEnabled = enabled;
    }

    /**
     * Returning not ready also starts a preload. For example, a false result now may turn true on
     * a later check once loading finishes. With no loader, the method reports that and returns
     * false.
     */
    public boolean isRewardVideoAdReady() {
        if (adLoader != null) {
            boolean ready = adLoader.isRewardVideoAdReady();
            if (!ready) {
                preloadRewardVideo();
            }
            return ready;
        } else {
            AdEventReporter.reportAdLoaderUnavailable();
        }
        return false;
    }

    public void showInterstitialAd() {
        if (adLoader != null) {
            adLoader.showInterstitialAd(new InterstitialAdListenerAdapter() {
                @Override
                public void onInterstitialAdShowed(@NonNull AdPlatform platform) {
                    // Interstitials have no placement, so 0 is reported.
                    AdEventReporter.reportAdShowed(platform.getValue(), AdType.INTERSTITIAL, 0);
                }

                @Override
                public void onInterstitialAdClicked(@NonNull AdPlatform platform) {
                    AdEventReporter.reportAdClicked(platform.getValue(), AdType.INTERSTITIAL);
                }

                @Override
                public void onInterstitialAdClose() {
                    preloadInterstitial();
                }
            });
        }
    }

}
