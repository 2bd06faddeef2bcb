/*
 * Supplies a MiAdLoader through the AdLoader.Factory interface.
 */
package com.garrezo.minisdk.ad.mi;

import android.support.annotation.Keep;

import com.garrezo.minisdk.internal.ad.AdLoader;

/**
 * Loaded by name by AdLoaderManager, so it is kept.
 */
@Keep
public final class MiAdLoaderFactory implements AdLoader.Factory {
    @Override
    public AdLoader create() {
        // Each call returns a fresh loader, and none is cached or shared.
        return new MiAdLoader();
    }
}
