/*
 * Stand-in for the Mi ad SDK's worker factory, written from MiAdLoader's calls. Its workers load
 * no real ad: once the SDK is initialized, load marks one ready at once, and show plays it through
 * to the end without a click.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public final class AdWorkerFactory {
    private AdWorkerFactory() {
    }

    public static IAdWorker getAdWorker(Context context, ViewGroup container,
                                        MimoAdListener listener, AdType adType) {
        Worker worker = new Worker();
        worker.mListener = listener;
        return worker;
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String posId,
                                                              AdType adType) {
        return new Worker();
    }

    private static final class Worker implements IAdWorker, IRewardVideoAdWorker {
        private MimoAdListener mListener;
        private boolean mReady;

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            mListener = listener;
        }

        @Override
        public void load(String posId) {
            load();
        }

        @Override
        public void load() {
            if (!MimoSdk.isInitialized()) {
                mListener.onAdFailed("MimoSdk is not initialized");
                return;
            }
            mReady = true;
            mListener.onAdLoaded(1);
        }

        @Override
        public boolean isReady() {
            return mReady;
        }

        /**
         * A reward video is watched to the end, then closed; an interstitial is shown, then closed.
         */
        @Override
        public void show() {
            if (!mReady) {
                return;
            }
            mReady = false;
            mListener.onAdPresent();
            if (mListener instanceof MimoRewardVideoListener) {
                ((MimoRewardVideoListener) mListener).onVideoComplete();
            }
            mListener.onAdDismissed();
        }

        @Override
        public void recycle() {
            mReady = false;
        }
    }
}
