/*
 * Holds the SDK's version constants as compile-time values and exposes the numeric code and the
 * name through static getters.
 */
package com.garrezo.minisdk;

import android.support.annotation.Keep;

/**
 * SDK版本信息
 */
@Keep
public final class BuildVersion {
    public static final int VERSION_CODE = 202;
    public static final String VERSION_NAME = "2.0.2";
    public static final String RELEASE_DATE = "2019-10-15";

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
