/*
 * Checks how the main activity's lifecycle calls drive PlayDurationStatsService. Pause uploads the
 * time played, resume restarts the service only when Android does not list it as running, and
 * destroy stops it. The activity asks for a permission only while that permission is missing.
 * Every test first waits for the user id, because uploads are sent under it.
 */
package com.garrezo.minisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garrezo.minisdk.example.ExampleGameActivity;
import com.garrezo.minisdk.internal.stats.PlayDurationStatsService;
import com.garrezo.minisdk.user.UniqueUser;
import com.garrezo.minisdk.user.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends SdkHost {

    @Before
    public void startGameWithUser() throws Exception {
        SdkHost.startGame();
        waitFor("the user id", () -> UserService.getUserId() != null);
    }

    @Test
    public void pauseUploadsThePlayTimeSinceTheServiceStarted() throws Exception {
        SdkHost.createStartedService();
        // Moving the last report time 30 seconds back lets the test act as if 30 seconds were
        // played without waiting.
        PlayDurationStatsService.lastReportTime = System.currentTimeMillis() - 30_000;
        final String userId = UserService.getUserId();

        GarreZoPlatformAds.onMainActivityPaused();

        waitFor("the play time", () -> server.playSeconds.containsKey(userId));
        // Accepts 29 to 31 seconds, since a little time passes between setting the clock back and
        // the upload.
        assertEquals(30, (int) server.playSeconds.get(userId), 1);
    }

    @Test
    public void refusedUploadKeepsTheSpanForTheNextOne() throws Exception {
        SdkHost.createStartedService();
        PlayDurationStatsService.lastReportTime = System.currentTimeMillis() - 30_000;
        final String userId = UserService.getUserId();
        // A user the server does not know makes it refuse the upload.
        UserService.getInstance().user = new UniqueUser("stranger", "none");
        // Counting the server's lines first lets the wait below end as soon as the server has
        // answered, whatever the answer.
        final int answered = server.lines.size();

        GarreZoPlatformAds.onMainActivityPaused();
        waitFor("the refusal", () -> server.lines.size() > answered);

        // With the real user restored, the second pause must upload at least the original 30
        // seconds, which holds only if the refused span was kept.
        UserService.getInstance().user = new UniqueUser(userId, "session");
        GarreZoPlatformAds.onMainActivityPaused();
        waitFor("the play time", () -> server.playSeconds.containsKey(userId));
        assertTrue(server.playSeconds.get(userId) >= 30);
    }

    @Test
    public void resumeRestartsTheServiceOnlyWhenItIsNotRunningAndDestroyStopsIt() {
        SdkHost.createStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(SdkHost.app(), PlayDurationStatsService.class);
        ActivityManager am = (ActivityManager) SdkHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Android now reports the service as running, so resume must not start it again.
        shadowOf(am).setServices(Collections.singletonList(running));

        GarreZoPlatformAds.onMainActivityResumed();
        assertNull(shadowOf(SdkHost.app()).getNextStartedService());

        // With no running services listed, resume must start it, and createStartedService fails
        // unless that start request exists.
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        GarreZoPlatformAds.onMainActivityResumed();
        SdkHost.createStartedService();

        GarreZoPlatformAds.onMainActivityDestroyed();
        // Destroy must ask Android to stop exactly this service.
        Intent stopped = shadowOf(SdkHost.app()).getNextStoppedService();
        assertEquals(PlayDurationStatsService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void permissionsAreRequestedWithCode233OnlyWhileNotHeld() {
        // The first activity, with the storage permission not held, requests it with code 233 and
        // asks for that permission alone.
        ShadowActivity.PermissionsRequest request = shadowOf(
                Robolectric.buildActivity(ExampleGameActivity.class).setup().get()).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(233, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(SdkHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Once the permission is granted, a new activity makes no request.
        assertNull(shadowOf(Robolectric.buildActivity(ExampleGameActivity.class).setup().get())
                .getLastRequestedPermission());
    }
}
