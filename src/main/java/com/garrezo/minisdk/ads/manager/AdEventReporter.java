/*
 * Turns each ad event into one form post through ApiClient, filling only the fields that event has
 * and adding UserService's current user id; nothing waits for the answer.
 */
package com.garrezo.minisdk.ads.manager;

import com.garrezo.minisdk.ads.network.ApiCallback;
import com.garrezo.minisdk.ads.network.ApiClient;
import com.garrezo.minisdk.user.UserService;

/**
 * Sends ad events to the server, with the current user id where there is one. Answers are only
 * logged.
 */
public final class AdEventReporter {

    public static final String TAG = "AdEventReporter";

    /**
     * Example: reportAdShowed(p, AdType.REWARDED, 7) posts event show with adtype 1 and placement
     * 7.
     */
    public static void reportAdShowed(int platform, AdType type, int placement) {
        report("show", platform, type.getValue(), placement);
    }

    public static void reportAdClicked(int platform, AdType type) {
        // Clicks and completions carry no placement.
        report("click", platform, type.getValue(), null);
    }

    public static void reportRewardedVideoCompleted(int platform) {
        report("complete", platform, AdType.REWARDED.getValue(), null);
    }

    /**
     * Only the event name is sent, because platform, type and placement are all null and so left
     * out.
     */
    public static void reportAdLoaderUnavailable() {
        report("unavailable", null, null, null);
    }

    /**
     * Null values are left out of the request.
     */
    private static void report(String event, Integer platform, Integer type, Integer placement) {
        ApiClient.getInstance()
                .reportAdEvent(event, platform, type, placement, UserService.getUserId())
                .enqueue(ApiCallback.<Void>logging(TAG, "上报广告事件 " + event));
    }
}
