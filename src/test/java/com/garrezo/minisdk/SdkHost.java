/*
 * Supplies the shared fixtures for the Robolectric tests and the example: before each test a fresh
 * replacement server and reset SDK singletons, plus the game's application, its mutable manifest
 * meta-data, start-up through InitializerProvider, and polling helpers. The SDK answers through
 * main-thread callbacks, so await idles the main looper while polling; without that, no answer
 * would ever arrive. The usual order is startGame, then the activity or service, then waitFor on
 * what the server recorded.
 */
package com.garrezo.minisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.garrezo.minisdk.ads.GameStateNotifier;
import com.garrezo.minisdk.ads.PlatformAds;
import com.garrezo.minisdk.ads.manager.AdLoaderManager;
import com.garrezo.minisdk.device.DeviceInfo;
import com.garrezo.minisdk.internal.InitializerProvider;
import com.garrezo.minisdk.internal.stats.PlayDurationStatsService;
import com.garrezo.minisdk.stubs.ApiServer;
import com.garrezo.minisdk.user.UserService;
import com.garrezo.minisdk.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Android's part for the tests and the example: the device, the game's start-up, the started
 * service, and waiting for what the SDK sends to the replacement server. Each test of a subclass
 * runs against a new server replacement, in what is to the SDK a new process.
 */
public abstract class SdkHost {

    public static final String GAME = "com.garrezo.minisdk.example";
    public static final String ANDROID_ID = "5f3c9a0e7d21b846";

    protected ApiServer server;

    /**
     * Runs before each subclass test, starting the server first and then the reset, so nothing
     * from an earlier test reaches the new one.
     */
    @Before
    public void startServerInNewProcess() throws Exception {
        server = startServer();
        newProcess();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Puts the SDK's state back to how a new process of the game finds it; preferences stay.
     */
    public static void newProcess() {
        // Clearing these statics makes each getInstance build anew; the ApiClient instance sits in
        // a static final field and is not cleared here.
        PlatformAds.instance = null;
        AdLoaderManager.instance = null;
        UserService.instance = null;
        Preferences.sInstance = null;
        GameStateNotifier.instance = null;
        // With imei cleared, the device id falls back to ANDROID_ID until initImei runs again.
        DeviceInfo.imei = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The game's manifest meta-data, to change before start-up.
     */
    public static Bundle metaData() {
        // Returns the live bundle, so puts and removes here change what start-up reads; it is null
        // if a test has cleared it.
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(GAME).applicationInfo.metaData;
    }

    /**
     * The game's start-up: the device has its ANDROID_ID and Android creates InitializerProvider.
     */
    public static void startGame() {
        // ANDROID_ID is set first because, while no IMEI has been read, it is the device id the
        // SDK sends.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Creating the provider runs the SDK's initialization as Android would at process start;
        // missing required meta-data makes it throw IllegalStateException here.
        Robolectric.setupContentProvider(InitializerProvider.class);
    }

    /**
     * Creates and starts the service that the SDK asked Android to start.
     */
    public static ServiceController<PlayDurationStatsService> createStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        // Anything other than a pending start of PlayDurationStatsService, including none at all,
        // fails the test.
        if (intent == null || !PlayDurationStatsService.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("PlayDurationStatsService was not started: " + intent);
        }
        // Runs onCreate and then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(PlayDurationStatsService.class, intent).create().startCommand(0, 1);
    }

    public static ApiServer startServer() throws Exception {
        // Always uses the same port, so a server stopped and started again within one test is
        // found at the same address.
        return ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    /**
     * Asks for the unique user id; the answer holds it, "(failed)", or null while none came.
     */
    public static AtomicReference<String> requestUniqueUser() {
        // The reference is returned at once: it is already set if the SDK answered synchronously,
        // and otherwise it fills in once the main looper runs the callback.
        final AtomicReference<String> answer = new AtomicReference<>();
        GarreZoPlatformAds.getUniqueUser(new ResultCallback<String>() {
            @Override
            public void onSucceed(String result) {
                answer.set(result);
            }

            @Override
            public void onFailed() {
                answer.set("(failed)");
            }
        });
        return answer;
    }

    /**
     * Waits up to ten seconds for the condition, running the main looper meanwhile.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Example: a condition that never holds returns false after about ten seconds, or at most
        // about 500 rounds of idling and a 20 millisecond sleep.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Idling runs posted main-thread work such as Retrofit callbacks, and the sleep gives
            // the network threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        if (!await(condition)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /**
     * Whether the server received an ad event with these fields.
     */
    public static boolean hasAdEvent(ApiServer server, String event, String adType, String placement) {
        // Scans under the list's own lock, so an add made concurrently while holding the same lock
        // cannot disturb the iteration.
        synchronized (server.adEvents) {
            for (Map<String, String> e : server.adEvents) {
                // A null placement matches any event, which is how events without a placement are
                // looked up; the platform is never compared.
                if (event.equals(e.get("event")) && adType.equals(e.get("adtype"))
                        && (placement == null || placement.equals(e.get("placement")))) {
                    return true;
                }
            }
        }
        return false;
    }
}
