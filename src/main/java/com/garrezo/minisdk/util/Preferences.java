/*
 * Static access to one private SharedPreferences file named by PREFS_NAME. Every getter and putter
 * goes through getPrefs, which builds the lazy singleton on first use from the context
 * AppContextHolder.get() returns. Missing keys read as 0 for numbers and null for strings unless a
 * default is passed.
 */
package com.garrezo.minisdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.garrezo.minisdk.ads.AppContextHolder;

@Keep
public final class Preferences {

    public static final String PREFS_NAME = "hk_preferences";

    public static volatile Preferences sInstance;
    public final SharedPreferences prefs;

    public Preferences() {
        this.prefs = AppContextHolder.get()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(final String key, final boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static Preferences getInstance() {
        if (sInstance == null) {
            sInstance = new Preferences();
        }
        return sInstance;
    }

    /**
     * A key stored under another type throws ClassCastException rather than returning 0.
     */
    public static int getInt(final String key) {
        return getPrefs().getInt(key, 0);
    }

    public static long getLong(final String key) {
        return getPrefs().getLong(key, 0);
    }

    public static SharedPreferences getPrefs() {
        return getInstance().prefs;
    }

    public static String getString(final String key) {
        return getPrefs().getString(key, null);
    }

    public static String getString(final String key, final String def) {
        return getPrefs().getString(key, def);
    }

    /**
     * apply updates memory at once and writes to disk in the background, reporting no failure. The
     * same holds for every put method.
     */
    public static void putBoolean(final String key, final boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(final String key, final int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void putLong(final String key, final long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static void putString(final String key, final String value) {
        getPrefs().edit().putString(key, value).apply();
    }
}
