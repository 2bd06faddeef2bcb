/*
 * Reads typed values from the app's manifest meta-data. Every getter fetches the Bundle anew
 * through getMetaData, one PackageManager lookup per call. Each falls back to false, 0, null or
 * the caller's default when no Bundle comes back.
 */
package com.garrezo.minisdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Keep;

@Keep
public final class MetaUtils {

    /**
     * Absent keys and values of another type give false, as Bundle.getBoolean does.
     */
    public static boolean getBoolean(final Context context, final String key) {
        final Bundle metaData = getMetaData(context);
        if (metaData != null) {
            return metaData.getBoolean(key);
        }
        return false;
    }

    public static boolean getBoolean(final Context context, final String key, final boolean defaultValue) {
        final Bundle metaData = getMetaData(context);
        if (metaData != null) {
            return metaData.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getInt(final Context context, final String key) {
        final Bundle metaData = getMetaData(context);
        if (metaData != null) {
            return metaData.getInt(key, 0);
        }
        return 0;
    }

    /**
     * Numeric manifest meta-data is stored as an Integer, and Bundle returns the default on a type
     * mismatch, so a key written as a plain number reads as 0 here.
     */
    public static long getLong(final Context context, final String key) {
        final Bundle metaData = getMetaData(context);
        if (metaData != null) {
            return metaData.getLong(key, 0L);
        }
        return 0L;
    }

    /**
     * Null when the package lookup fails or the manifest declares no meta-data. Callers then
     * return false, 0, null or the given default.
     */
    public static Bundle getMetaData(final Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null both for an absent key and for a value stored under another type, such as a number.
     */
    public static String getString(final Context context, final String key) {
        final Bundle metaData = getMetaData(context);
        if (metaData != null) {
            return metaData.getString(key);
        }
        return null;
    }
}
