/*
 * Checks where the unique user id and the device report come from. The first request fetches the
 * id from the server, and a new process reads it back from preferences and logs in. A server
 * outage fails the request without the failure sticking. Granting the phone permission sends the
 * IMEI as the device id.
 */
package com.garrezo.minisdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UserServerTest extends SdkHost {

    @Test
    public void uniqueUserComesFromTheServerThenFromPreferencesWithAutoLogin() throws Exception {
        SdkHost.startGame();
        final AtomicReference<String> first = requestUniqueUser();
        waitFor("the user id", () -> first.get() != null);
        // The replacement server keys its ids by device id and game, here ANDROID_ID because no
        // IMEI was read.
        assertEquals(server.userIds.get(SdkHost.ANDROID_ID + "/" + SdkHost.GAME), first.get());

        SdkHost.newProcess();
        SdkHost.startGame();
        // Compared without waiting, so the stored id must be delivered synchronously, before any
        // network answer.
        assertEquals(first.get(), requestUniqueUser().get());
        waitFor("the auto-login", () -> server.logins.contains(first.get()));
        // The server handed out only one id, so the second process did not fetch again.
        assertEquals("no second fetch", 1, server.userIds.size());
    }

    @Test
    public void uniqueUserFailsWhileTheServerIsDownAndSucceedsOnceItIsUp() throws Exception {
        server.stop();
        SdkHost.startGame();
        final AtomicReference<String> down = requestUniqueUser();
        waitFor("the failure", () -> down.get() != null);
        assertEquals("(failed)", down.get());

        // Started on the same port, so the SDK reaches it without a new client.
        server = SdkHost.startServer();
        final AtomicReference<String> up = requestUniqueUser();
        waitFor("the user id", () -> up.get() != null);
        assertEquals(server.userIds.get(SdkHost.ANDROID_ID + "/" + SdkHost.GAME), up.get());
    }

    @Test
    public void deviceIsReportedWithTheImeiOnceThePhonePermissionIsGranted() throws Exception {
        SdkHost.startGame();
        shadowOf(SdkHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) SdkHost.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setImei("861234567890123");

        // Code 233 is the one the SDK's permission request uses; passing the grant through the
        // public call reads the IMEI and then reports the device.
        GarreZoPlatformAds.onRequestPermissionsResult(233,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitFor("the device report", () -> !server.deviceReports.isEmpty());
        Map<String, String> report = server.deviceReports.get(0);
        // The device id must be the IMEI set on the telephony shadow, not ANDROID_ID.
        assertEquals("861234567890123", report.get("deviceid"));
        assertEquals(SdkHost.GAME, report.get("game"));
    }
}
