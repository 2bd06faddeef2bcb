/*
 * Resolves the application context through the PlatformAds singleton on every call, so
 * PlatformAds.init must have run first.
 */
package com.garrezo.minisdk.ads;

import android.content.Context;

/**
 * The application context of the context PlatformAds.init was given.
 */
public final class AppContextHolder {
    public static Context get() {
        return PlatformAds.getInstance().getContext().getApplicationContext();
    }
}
