/*
 * Drives the ad features through the public GarreZoPlatformAds calls under Robolectric. Each test
 * starts the game and creates the example activity, then checks readiness, rewards, or the ad
 * events the replacement server received. Events travel over the network and arrive later, so they
 * are checked with waitFor, while rewards and readiness are checked at once.
 */
package com.garrezo.minisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.garrezo.minisdk.example.ExampleGameActivity;
import com.garrezo.minisdk.util.MetaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends SdkHost {

    @Test
    public void rewardVideoIsShownRewardedReportedAndReloaded() throws Exception {
        SdkHost.startGame();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        assertTrue(GarreZoPlatformAds.isRewardVideoAdReady());

        final AtomicInteger rewarded = new AtomicInteger();
        GarreZoPlatformAds.showRewardVideoAd(7, new OnRewardedListener() {
            @Override
            public void onRewarded() {
                rewarded.incrementAndGet();
            }
        });

        // The reward is counted before any waiting, so onRewarded must have fired by the time
        // showRewardVideoAd returns.
        assertEquals(1, rewarded.get());
        // Rewarded events carry adtype 1; the show event must carry the placement 7 passed in,
        // while the complete event is matched without a placement.
        waitFor("the shown and completed events", () -> hasAdEvent(server, "show", "1", "7")
                && hasAdEvent(server, "complete", "1", null));
        assertTrue("the next video is preloaded on close", GarreZoPlatformAds.isRewardVideoAdReady());
    }

    @Test
    public void interstitialIsShownAndReportedWithPlacementZero() throws Exception {
        SdkHost.startGame();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();

        GarreZoPlatformAds.showInterstitialAd();

        // The interstitial call takes no placement, and its show event is expected with placement
        // 0.
        waitFor("the interstitial's shown event", () -> hasAdEvent(server, "show", "2", "0"));
    }

    @Test
    public void interstitialIsNotPreloadedWhenDisabledBeforeStart() {
        // The switch is set before startGame because the check is that start-up itself does not
        // preload an interstitial.
        GarreZoPlatformAds.setInterstitialAdEnabled(false);
        SdkHost.startGame();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();

        assertTrue(GarreZoPlatformAds.isRewardVideoAdReady());
        // Any log line under the MiAdLoader tag that starts with that prefix fails the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiAdLoader")) {
            assertFalse(item.msg, item.msg.startsWith("插屏广告"));
        }
    }

    @Test
    public void appIdOfOnlyThePrefixMakesTheAdNetworkRefuseInit() {
        // The meta-data is changed before startGame because start-up reads it.
        SdkHost.metaData().putString("HK_MI_APP_ID", "mi");
        SdkHost.startGame();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();

        assertFalse(GarreZoPlatformAds.isRewardVideoAdReady());
        assertFalse("a preload without init loads nothing", GarreZoPlatformAds.isRewardVideoAdReady());
    }

    @Test
    public void missingRewardVideoPosIdStopsTheStart() {
        SdkHost.metaData().remove("HK_MI_REWARD_VIDEO_POS_ID");
        try {
            SdkHost.startGame();
            fail("start-up went on without HK_MI_REWARD_VIDEO_POS_ID");
        } catch (IllegalStateException expected) {
            // The exception's message must begin with the name of the missing key.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("HK_MI_REWARD_VIDEO_POS_ID"));
        }
    }

    @Test
    public void booleanMetaDataKeepsTheGivenDefaultWhenTheManifestHasNone() {
        // Clearing the whole bundle checks the case where the manifest has no meta-data at all,
        // not just a missing key.
        shadowOf(SdkHost.app().getPackageManager()).getInternalMutablePackageInfo(SdkHost.GAME).applicationInfo.metaData = null;

        assertTrue(MetaUtils.getBoolean(SdkHost.app(), "HK_ANY_FLAG", true));
    }
}
