/*
 * Measures play time and reports it to a stats endpoint in chunks. Starting the service creates a
 * worker HandlerThread and runs tickTask on it each minute. The task turns the time since
 * lastReportTime into whole seconds and uploads them synchronously through ApiClient, and a
 * successful upload moves lastReportTime forward. GameStateNotifier events steer it: a non-resume
 * state pauses and flushes the span at once, and a resume restarts the span at the current time.
 * lastReportTime is static, so it is shared across service instances.
 */
package com.garrezo.minisdk.internal.stats;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.garrezo.minisdk.ads.GameStateNotifier;
import com.garrezo.minisdk.ads.network.ApiClient;
import com.garrezo.minisdk.ads.network.ApiResponse;
import com.garrezo.minisdk.user.UserService;
import com.garrezo.minisdk.util.Logger;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Response;

public class PlayDurationStatsService extends Service implements Observer {

    public static final String TAG = "PlayDurationStats";
    public static final String GAME_DURATION_URL = "https://stats.example/Health/gameDuration";
    /**
     * Delay between ticks: 60 × 1000 = 60,000 ms, one minute.
     */
    public static final long INTERVAL_MS = 60 * 1000;

    /**
     * Epoch millis at which the unreported span starts. onCreate, a resume and each successful
     * upload reset it.
     */
    public static long lastReportTime = 0;
    public static long getLastReportTime() {
        return lastReportTime;
    }

    public static void uploadDurationFor(final PlayDurationStatsService stats, final int duration, final String userId) {
        stats.uploadDuration(duration, userId);
    }

    public HandlerThread workerThread;
    public Handler handler;
    public boolean paused = false;
    /**
     * Removing first turns a pending delayed tick into an immediate one rather than leaving two
     * queued. With no handler yet, or after onDestroy, nothing runs.
     */
    private void scheduleTick() {
        if (handler != null) {
            handler.removeCallbacks(tickTask);
            handler.post(tickTask);
        }
    }

    /**
     * Acts only after a pause, so a repeated resume does not discard counted time. Paused time is
     * dropped by restarting the span at now.
     */
    private void resumeTiming() {
        if (paused) {
            lastReportTime = System.currentTimeMillis();
            paused = false;
            if (handler != null) {
                handler.postDelayed(tickTask, INTERVAL_MS);
            }
        }
    }

    /**
     * Exceptions from starting the service, such as those newer Android versions raise for
     * background starts, are only printed.
     */
    public static void startStatsService(Context context) {
        try {
            context.startService(new Intent(context, PlayDurationStatsService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopStatsService(Context context) {
        try {
            context.stopService(new Intent(context, PlayDurationStatsService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "游戏时长统计服务启动");
        lastReportTime = System.currentTimeMillis();
        GameStateNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops pause and resume events from posting to a handler that is
        // being shut down.
        GameStateNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
        Logger.d(TAG, "游戏时长统计服务销毁");
        if (handler != null) {
            handler.removeCallbacks(tickTask);
        }
        if (workerThread != null) {
            // quitSafely, available from API 18, still runs messages already due. Older levels
            // fall back to quit, which drops every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
        }
        // With these null, the null checks stop later events and a running upload from queuing
        // ticks.
        workerThread = null;
        handler = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start builds the worker; later startService calls reuse it.
        if (workerThread == null) {
            workerThread = new HandlerThread(TAG);
            workerThread.start();
            handler = new Handler(workerThread.getLooper());
        }
        if (handler != null) {
            handler.postDelayed(tickTask, INTERVAL_MS);
        }
        // If the system kills the process, the service is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be an Integer state. Another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        if (o instanceof GameStateNotifier) {
            // A resume restarts timing; any other state pauses and reports at once.
            if ((Integer) arg == GameStateNotifier.STATE_RESUMED) {
                resumeTiming();
            } else {
                // paused is set before the immediate tick, so that tick reports the span but does
                // not queue another.
                paused = true;
                scheduleTick();
            }
        }
    }

    /**
     * Example: 60,700 ms after lastReportTime the tick computes 60 s, because integer division
     * drops the 700 ms. A successful upload then moves lastReportTime ahead 60,000 ms, so those
     * 700 ms count toward the next tick. Spans that are not sent keep lastReportTime, so their
     * seconds roll into the next tick.
     */
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            final long time = System.currentTimeMillis();
            final int duration = (int) ((time - getLastReportTime()) / 1000);
            Logger.d(TAG, "本次游戏时长：" + duration + "s");
            // At 5 s or less, or without a user id, nothing is sent and the next tick is queued here.
            if (duration > 5) {
                final String userId = UserService.getUserId();
                if (userId != null) {
                    uploadDurationFor(PlayDurationStatsService.this, duration, userId);
                    // uploadDuration queues the next tick itself, so returning here avoids queuing
                    // a second one.
                    return;
                }
            }
            if (handler != null && !paused) {
                handler.postDelayed(tickTask, INTERVAL_MS);
            }
        }
    };

    /**
     * Runs on the caller's thread and blocks it on call.execute(), so it belongs on the worker
     * thread, where tickTask calls it.
     */
    private void uploadDuration(int duration, String userId) {
        // The snapshot lets the success path tell whether a resume reset the span during the
        // request.
        final long reportedFrom = lastReportTime;
        final Call<ApiResponse<Void>> call = ApiClient.getInstance().reportDuration(GAME_DURATION_URL, duration, userId);
        final Response<ApiResponse<Void>> response;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                final ApiResponse<Void> body = response.body();
                // A body code other than 0, an HTTP error or an IOException leaves lastReportTime
                // as is. The next tick then resends these seconds together with the newer ones.
                if (body != null && body.getCode() == 0) {
                    Logger.d(TAG, "上报游戏时长成功");
                    // Only the whole seconds sent are taken off; a resume meanwhile restarted the span.
                    if (lastReportTime == reportedFrom) {
                        lastReportTime = reportedFrom + duration * 1000L;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(TAG, "上报游戏时长失败");
        }
        // The next tick is queued whatever the outcome, unless a pause arrived meanwhile.
        if (handler != null && !paused) {
            handler.postDelayed(tickTask, INTERVAL_MS);
        }
    }
}
