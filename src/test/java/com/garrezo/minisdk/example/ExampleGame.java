/*
 * Runs the example game through one session in order: start-up and the stats service, activity
 * creation, granting both permissions, fetching the user, a reward video and an interstitial,
 * seven seconds of play, then pause and teardown. The result of each await is ignored, so a slow
 * or missing answer shows only in the printed lines. The server is stopped in finally, so its port
 * is freed even if a step throws.
 */
package com.garrezo.minisdk.example;

import static com.garrezo.minisdk.SdkHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.garrezo.minisdk.GarreZoPlatformAds;
import com.garrezo.minisdk.OnRewardedListener;
import com.garrezo.minisdk.SdkHost;
import com.garrezo.minisdk.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The start: the example game plays one short session with the SDK under Robolectric, against the
 * server replacement, and prints what each call gave back, the SDK's log and the server's lines.
 * It asserts nothing and is left out of the test run: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    private static void say(String line) {
        System.out.println("[ExampleGame] " + line);
    }

    @Test
    public void play() throws Exception {
        // Routes Robolectric's log output to standard output, so the SDK's log lines appear
        // between the printed steps.
        ShadowLog.stream = System.out;
        ApiServer server = SdkHost.startServer();
        try {
            say("start-up: Android creates InitializerProvider, then the service it started");
            SdkHost.startGame();
            // Must follow startGame, since createStartedService fails unless start-up asked
            // Android to start the service.
            SdkHost.createStartedService();

            say("the main activity is created and resumed");
            ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();

            say("the player grants the phone and storage permissions");
            shadowOf(SdkHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            shadowOf((TelephonyManager) SdkHost.app().getSystemService(Context.TELEPHONY_SERVICE))
                    .setImei("861234567890123");
            // Calls the activity's own handler with code 233, where the tests call the SDK
            // directly.
            game.get().onRequestPermissionsResult(233,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            final AtomicReference<String> userId = SdkHost.requestUniqueUser();
            await(() -> userId.get() != null);
            say("getUniqueUser: " + userId.get());

            say("isRewardVideoAdReady: " + GarreZoPlatformAds.isRewardVideoAdReady());
            GarreZoPlatformAds.showRewardVideoAd(1, new OnRewardedListener() {
                @Override
                public void onRewarded() {
                    say("showRewardVideoAd(1): the player is rewarded");
                }
            });
            say("isRewardVideoAdReady after the video: " + GarreZoPlatformAds.isRewardVideoAdReady());
            GarreZoPlatformAds.showInterstitialAd();
            say("showInterstitialAd: shown");

            say("playing for 7 seconds, then the game pauses");
            // A real sleep, so the pause uploads about seven seconds of play.
            Thread.sleep(7_000);
            game.pause();
            await(() -> server.playSeconds.containsKey(userId.get()));
            game.stop().destroy();

            // Three ad events are expected, the video's show and completion and the interstitial's
            // show, and the device report comes from the permission grant.
            await(() -> server.adEvents.size() >= 3 && !server.deviceReports.isEmpty());
            say("the server holds: users " + server.userIds + ", play seconds " + server.playSeconds
                    + ", device reports " + server.deviceReports.size() + ", ad events " + server.adEvents.size());
        } finally {
            server.stop();
        }
    }
}
