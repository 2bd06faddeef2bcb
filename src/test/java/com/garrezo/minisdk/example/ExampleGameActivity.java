/*
 * Shows the calls a game's main activity makes into GarreZoPlatformAds: one on each lifecycle
 * step, one for permission results, and a permission request made right after creation.
 */
package com.garrezo.minisdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.garrezo.minisdk.GarreZoPlatformAds;

/**
 * An example game's main activity: it hands its lifecycle and permission results to the SDK, as a
 * game does.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GarreZoPlatformAds.onMainActivityCreated(this);
        GarreZoPlatformAds.requestPermissions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GarreZoPlatformAds.onMainActivityResumed();
    }

    @Override
    protected void onPause() {
        // The SDK hears of pause and destroy before super runs, the reverse of create and resume,
        // so each call comes while the activity is still in the state it entered or has not yet
        // left.
        GarreZoPlatformAds.onMainActivityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        GarreZoPlatformAds.onMainActivityDestroyed();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result is passed on unchanged, whatever its requestCode.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GarreZoPlatformAds.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
