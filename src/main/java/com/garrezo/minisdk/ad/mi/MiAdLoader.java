/*
 * Adapts the Mimo ad SDK to the AdLoader interface for reward-video and interstitial ads.
 * initialize reads the app id and two position ids from metadata and starts MimoSdk.
 * onMainActivityCreated supplies the activity whose decor view the interstitial worker is given.
 * The preload methods create each ad worker lazily and reload it when it is not ready, and the
 * show methods display the ad. Two fixed SDK listeners forward show, click, completion and close
 * events, tagged with AdPlatform.MI, to the adapter stored by the latest show call, while load
 * results are only logged.
 */
package com.garrezo.minisdk.ad.mi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.garrezo.minisdk.internal.ad.AdLoader;
import com.garrezo.minisdk.internal.ad.AdPlatform;
import com.garrezo.minisdk.internal.ad.InitializeCallback;
import com.garrezo.minisdk.internal.ad.InterstitialAdListenerAdapter;
import com.garrezo.minisdk.internal.ad.RewardVideoAdListenerAdapter;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.MetaUtils;
import com.garrezo.minisdk.util.StringUtils;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * 小米广告
 */
final class MiAdLoader implements AdLoader {
    private static final String TAG = "MiAdLoader";

    /**
     * 小米广告AppId的key
     */
    private static final String KEY_APP_ID = "HK_MI_APP_ID";

    /**
     * 初始化时传入的占位appKey和appToken
     */
    private static final String APP_KEY = "fake_app_key";
    private static final String APP_TOKEN = "fake_app_token";

    /**
     * 小米广告奖励视频广告posId的key
     */
    private static final String KEY_REWARD_VIDEO_POS_ID = "HK_MI_REWARD_VIDEO_POS_ID";
    /**
     * 小米广告插屏广告posId的key
     */
    private static final String KEY_INTERSTITIAL_POS_ID = "HK_MI_INTERSTITIAL_POS_ID";

    /**
     * Set by initialize and used to build both ad workers, so initialize must run before either
     * preload method.
     */
    private Context mContext;
    /**
     * Stays null until onMainActivityCreated; until then, interstitial preloads create no worker.
     */
    private Activity mActivity;
    private String mRewardVideoPosId;
    private String mInterstitialPosId;
    /**
     * Replaced on every showRewardVideoAd call; the reward listener below reports to whichever
     * adapter is current and skips events while it is null.
     */
    private RewardVideoAdListenerAdapter mRewardVideoAdListenerAdapter;
    private InterstitialAdListenerAdapter mInterstitialAdListenerAdapter;

    /**
     * Load success and failure are only logged here; reloading happens only when a preload method
     * finds the worker not ready.
     */
    private final MiVideoAdListenerAdapter mRewardVideoAdListener = new MiVideoAdListenerAdapter() {
        @Override
        public void onAdFailed(String error) {
            Logger.d(TAG, "激励视频广告加载失败：error = " + error);
        }

        @Override
        public void onAdLoaded(int count) {
            Logger.d(TAG, "激励视频广告加载成功");
        }

        @Override
        public void onAdPresent() {
            Logger.d(TAG, "激励视频广告曝光");
            if (mRewardVideoAdListenerAdapter != null) {
                mRewardVideoAdListenerAdapter.onRewardVideoAdShowed(AdPlatform.MI);
            }
        }

        @Override
        public void onAdClick() {
            Logger.d(TAG, "激励视频广告点击");
            if (mRewardVideoAdListenerAdapter != null) {
                mRewardVideoAdListenerAdapter.onRewardVideoAdClicked(AdPlatform.MI);
            }
        }

        @Override
        public void onVideoComplete() {
            Logger.d(TAG, "激励视频广告播放完成");
            // onRewarded fires before onRewardedVideoCompleted, so the reward is granted before
            // completion is reported for the platform.
            if (mRewardVideoAdListenerAdapter != null) {
                mRewardVideoAdListenerAdapter.onRewarded();
                mRewardVideoAdListenerAdapter.onRewardedVideoCompleted(AdPlatform.MI);
            }
        }

        @Override
        public void onAdDismissed() {
            Logger.d(TAG, "激励视频广告关闭");
            if (mRewardVideoAdListenerAdapter != null) {
                mRewardVideoAdListenerAdapter.onRewardVideoAdClosed();
            }
        }
    };
    /**
     * Passed to the factory when the worker is created, unlike the reward worker, whose listener
     * is set afterwards.
     */
    private final MiAdListenerAdapter mInterstitialAdListener = new MiAdListenerAdapter() {
        @Override
        public void onAdFailed(String error) {
            Logger.d(TAG, "插屏广告加载失败：error = " + error);
        }

        @Override
        public void onAdLoaded(int count) {
            Logger.d(TAG, "插屏广告加载成功");
        }

        @Override
        public void onAdPresent() {
            Logger.d(TAG, "插屏广告曝光");
            if (mInterstitialAdListenerAdapter != null) {
                mInterstitialAdListenerAdapter.onInterstitialAdShowed(AdPlatform.MI);
            }
        }

        @Override
        public void onAdClick() {
            Logger.d(TAG, "插屏广告点击");
            if (mInterstitialAdListenerAdapter != null) {
                mInterstitialAdListenerAdapter.onInterstitialAdClicked(AdPlatform.MI);
            }
        }

        @Override
        public void onAdDismissed() {
            Logger.d(TAG, "插屏广告界面关闭");
            if (mInterstitialAdListenerAdapter != null) {
                mInterstitialAdListenerAdapter.onInterstitialAdClose();
            }
        }
    };

    /**
     * Both workers are created lazily by the preload methods and stay null until the first
     * successful factory call.
     */
    private IRewardVideoAdWorker mRewardVideoAdWorker;
    private IAdWorker mInterstitialAdWorker;

    @Override
    public void initialize(Context context, final InitializeCallback callback) {
        mContext = context;
        String appId = MetaUtils.getString(context, KEY_APP_ID);
        // A missing app id throws IllegalStateException before the position ids are read.
        // Otherwise a 10-character value yields an 8-character id, and a value shorter than two
        // characters makes substring throw StringIndexOutOfBoundsException.
        if (appId == null) {
            throw new IllegalStateException(KEY_APP_ID + "未配置");
        } else {
            // 去掉配置值前两个字符的前缀
            appId = appId.substring(2);
        }
        mRewardVideoPosId = MetaUtils.getString(context, KEY_REWARD_VIDEO_POS_ID);
        mInterstitialPosId = MetaUtils.getString(context, KEY_INTERSTITIAL_POS_ID);
        // Either position id failing StringUtils.isEmpty aborts with IllegalStateException before
        // MimoSdk is touched.
        if (StringUtils.isEmpty(mRewardVideoPosId)) {
            throw new IllegalStateException(KEY_REWARD_VIDEO_POS_ID + "未配置");
        }
        if (StringUtils.isEmpty(mInterstitialPosId)) {
            throw new IllegalStateException(KEY_INTERSTITIAL_POS_ID + "未配置");
        }
        MimoSdk.setEnableUpdate(false);
        MimoSdk.init(context, appId, APP_KEY, APP_TOKEN, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                Logger.d(TAG, "小米广告初始化成功");
                // The callback is only dereferenced inside the SDK listener, so it must be
                // non-null by the time the SDK reports a result.
                callback.onInitializeSucceed();
            }

            @Override
            public void onSdkInitFailed() {
                Logger.d(TAG, "小米广告SDK初始化失败");
                // The SDK's failure hook carries no reason, so the string unknown is reported.
                callback.onInitializeFailed("unknown");
            }
        });
    }

    @Override
    public void onMainActivityCreated(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void preloadRewardVideoAd() {
        // The first call builds the worker, which loads at once. Later calls recycle and reload
        // only a worker that is not ready, so a ready ad is kept.
        if (mRewardVideoAdWorker == null) {
            createRewardVideoAdWorker();
        } else if (!mRewardVideoAdWorker.isReady()) {
            try {
                mRewardVideoAdWorker.recycle();
                // The reward worker was bound to its position id at creation, so load takes no
                // argument, unlike the interstitial worker.
                mRewardVideoAdWorker.load();
            } catch (Exception e) {
                Logger.e(TAG, "加载激励视频广告失败");
            }
        }
    }

    @Override
    public void preloadInterstitialAd() {
        if (mInterstitialAdWorker == null) {
            createInterstitialAdWorker();
        } else {
            try {
                // The readiness check sits inside the try, so an exception from isReady is also
                // caught and logged.
                if (!mInterstitialAdWorker.isReady()) {
                    mInterstitialAdWorker.recycle();
                    mInterstitialAdWorker.load(mInterstitialPosId);
                }
            } catch (Exception e) {
                Logger.e(TAG, "加载插屏广告失败");
            }
        }
    }

    @Override
    public boolean isRewardVideoAdReady() {
        // False when no worker exists yet, for example before the first preload or after a factory
        // call that threw.
        return mRewardVideoAdWorker != null && mRewardVideoAdWorker.isReady();
    }

    @Override
    public void showRewardVideoAd(int placement, RewardVideoAdListenerAdapter listenerAdapter) {
        // The adapter is stored before the readiness check, so it is replaced even when nothing is
        // shown.
        mRewardVideoAdListenerAdapter = listenerAdapter;
        if (mRewardVideoAdWorker != null && mRewardVideoAdWorker.isReady()) {
            try {
                mRewardVideoAdWorker.show();
            } catch (Exception e) {
                Logger.e(TAG, "展示激励视频广告失败");
            }
        }
    }

    @Override
    public void showInterstitialAd(InterstitialAdListenerAdapter listenerAdapter) {
        mInterstitialAdListenerAdapter = listenerAdapter;
        // Nothing happens when no worker exists, for example when onMainActivityCreated had not
        // run before preloading.
        if (mInterstitialAdWorker != null) {
            try {
                mInterstitialAdWorker.show();
            } catch (Exception e) {
                Logger.e(TAG, "展示插屏广告失败");
            }
        }
    }

    private void createRewardVideoAdWorker() {
        if (mRewardVideoAdWorker == null) {
            try {
                // If setListener or load throws after the factory returns, the field keeps the
                // worker. Later preloads then take the recycle-and-reload path instead of creating
                // a new worker.
                mRewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(
                        mContext, mRewardVideoPosId, AdType.AD_REWARDED_VIDEO);
                mRewardVideoAdWorker.setListener(mRewardVideoAdListener);
                mRewardVideoAdWorker.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createInterstitialAdWorker() {
        if (mInterstitialAdWorker == null) {
            // Without an activity, no worker is created and nothing is logged; the next preload
            // after onMainActivityCreated creates it.
            if (mActivity != null) {
                try {
                    // The activity window's decor view is cast to ViewGroup and handed to the
                    // factory together with the interstitial listener.
                    mInterstitialAdWorker = AdWorkerFactory.getAdWorker(mContext,
                            (ViewGroup) mActivity.getWindow().getDecorView(),
                            mInterstitialAdListener,
                            AdType.AD_INTERSTITIAL);
                    mInterstitialAdWorker.load(mInterstitialPosId);
                } catch (Exception e) {
                    Log.e(TAG, "创建小米插屏广告加载对象失败");
                }
            }
        }
    }
}
