/*
 * Helpers around Android runtime permissions. hasPermissions checks each permission, choosing the
 * checker by the API level ApiLevelProvider gives for the context. requestPermissions starts a
 * request, checkGrantResults reads its results, and perpetualDenied tells whether any permission
 * still warrants a rationale.
 */
package com.garrezo.minisdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.garrezo.minisdk.compat.ApiLevelProvider;

@Keep
public final class PermissionsUtils {
    /**
     * False at the first denial; an empty array yields true.
     */
    public static boolean checkGrantResults(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * From API 23 (M) ContextCompat decides. Below that, PermissionChecker decides, and its result
     * is compared with its own PERMISSION_GRANTED.
     */
    public static boolean checkSelfPermission(Context context, int apiLevel, String permission) {
        if (apiLevel >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /**
     * Stops at the first permission not held; with no permissions passed it returns true.
     */
    public static boolean hasPermissions(final Context context, final String... permissions) {
        final int apiLevel = ApiLevelProvider.getApiLevel(context);
        for (final String permission : permissions) {
            if (!checkSelfPermission(context, apiLevel, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when no permission needs a rationale. That holds both after a denial with "don't ask
     * again" and before any request, so call it only after a denial. Empty input gives true.
     */
    public static boolean perpetualDenied(final Activity activity, final String... permissions) {
        for (final String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Results arrive in the activity's onRequestPermissionsResult under the same requestCode,
     * where checkGrantResults can read them.
     */
    public static void requestPermissions(final Activity activity, final int requestCode, final String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
