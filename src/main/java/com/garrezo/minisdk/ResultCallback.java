package com.garrezo.minisdk;

import android.support.annotation.Keep;

/**
 * 结果回调
 */
@Keep
public interface ResultCallback<T> {

    /**
     * 执行成功
     *
     * @param result 执行后的结果
     */
    void onSucceed(T result);

    /**
     * 执行失败
     */
    void onFailed();
}
