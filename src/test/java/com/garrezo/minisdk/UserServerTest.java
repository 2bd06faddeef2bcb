package com.garrezo.minisdk;

import static com.garrezo.minisdk.SdkHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.garrezo.minisdk.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UserServerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startServer();
        SdkHost.newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * What getUniqueUser answered: the user id, "failed", or null while no answer came.
     */
    private static AtomicReference<String> getUniqueUser() {
        final AtomicReference<String> answer = new AtomicReference<>();
        GarreZoPlatformAds.getUniqueUser(new ResultCallback<String>() {
            @Override
            public void onSucceed(String result) {
                answer.set(result);
            }

            @Override
            public void onFailed() {
                answer.set("failed");
            }
        });
        return answer;
    }

    @Test
    public void uniqueUserComesFromTheServerThenFromPreferencesWithAutoLogin() throws Exception {
        SdkHost.startGame();
        final AtomicReference<String> first = getUniqueUser();
        waitFor("the user id", () -> first.get() != null);
        assertEquals(server.userIds.get(SdkHost.ANDROID_ID + "/" + SdkHost.GAME), first.get());

        SdkHost.newProcess();
        SdkHost.startGame();
        assertEquals(first.get(), getUniqueUser().get());
        waitFor("the auto-login", () -> server.logins.contains(first.get()));
        assertEquals("no second fetch", 1, server.userIds.size());
    }

    @Test
    public void uniqueUserFailsWhileTheServerIsDownAndSucceedsOnceItIsUp() throws Exception {
        server.stop();
        SdkHost.startGame();
        final AtomicReference<String> down = getUniqueUser();
        waitFor("the failure", () -> down.get() != null);
        assertEquals("failed", down.get());

        server = SdkHost.startServer();
        final AtomicReference<String> up = getUniqueUser();
        waitFor("the user id", () -> up.get() != null);
        assertEquals(server.userIds.get(SdkHost.ANDROID_ID + "/" + SdkHost.GAME), up.get());
    }

    @Test
    public void deviceIsReportedWithTheImeiOnceThePhonePermissionIsGranted() throws Exception {
        SdkHost.startGame();
        shadowOf(SdkHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) SdkHost.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setImei("861234567890123");

        GarreZoPlatformAds.onRequestPermissionsResult(233,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitFor("the device report", () -> !server.deviceReports.isEmpty());
        Map<String, String> report = server.deviceReports.get(0);
        assertEquals("861234567890123", report.get("deviceid"));
        assertEquals(SdkHost.GAME, report.get("game"));
    }
}
