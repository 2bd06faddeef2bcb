package com.garrezo.minisdk;

import android.support.annotation.Keep;

/**
 * 奖励完成接口
 */
@Keep
public interface OnRewardedListener {
    /**
     * 获得奖励时调用
     */
    void onRewarded();
}
