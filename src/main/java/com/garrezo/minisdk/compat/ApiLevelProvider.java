/*
 * Reads the target SDK version declared for the app, not the version of the running device, which
 * Build.VERSION.SDK_INT gives.
 */
package com.garrezo.minisdk.compat;

import android.content.Context;

public final class ApiLevelProvider {
    /**
     * The app's target SDK version, which decides how permissions are checked.
     */
    public static int getApiLevel(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
