/*
 * Keeps one cached user: init reads the id and token from Preferences; if both are present it
 * builds the user and sends a login request whose result is only logged, and otherwise it fetches
 * a user from the server by device id and game id. A fetched user is cached and saved to
 * Preferences, and the waiting callback is notified. requestUserId answers at once from the cache,
 * or waits for a fetch and starts one if none is in progress.
 */
package com.garrezo.minisdk.user;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.ads.network.ApiCallback;
import com.garrezo.minisdk.ads.network.ApiClient;
import com.garrezo.minisdk.device.DeviceInfo;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.Preferences;

public class UserService {

    public static final String TAG = "UserService";

    public static final String KEY_UID = "UID";
    public static final String KEY_TOKEN = "TOKEN";

    public static UserService instance;

    public static UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    public boolean fetching;
    public UniqueUser user;

    public void init() {
        Logger.d(TAG, "初始化用户服务");
        final String userId = Preferences.getString(KEY_UID);
        final String token = Preferences.getString(KEY_TOKEN);
        // Both values must be non-empty; if either is empty, a new user is fetched.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            user = new UniqueUser(userId, token);
            autoLogin();
        } else {
            fetchUserFromRemote();
        }
    }

    private void autoLogin() {
        // Only the id is sent, and the returned user is not stored.
        ApiClient.getInstance().login(user.getUserId()).enqueue(new ApiCallback<UniqueUser>() {
            @Override
            public void onSuccess(UniqueUser loginUser) {
                Logger.d(TAG, "自动登录成功");
            }

            @Override
            public void onFailure(String errMsg) {
                Logger.d(TAG, "自动登录失败：" + errMsg);
            }
        });
    }

    /**
     * A single slot: a second request made while waiting replaces the first, so only the most
     * recent caller is notified.
     */
    public ResultCallback<String> callback;

    public void requestUserId(ResultCallback<String> callback) {
        if (user != null) {
            callback.onSucceed(user.getUserId());
        } else {
            this.callback = callback;
            // The fetching flag stops overlapping server requests, but the callback above is still
            // replaced.
            if (!fetching) {
                fetchUserFromRemote();
            }
        }
    }

    /**
     * 从服务器获取用户信息
     */
    private void fetchUserFromRemote() {
        Logger.d(TAG, "getUserFromRemote: 从服务器获取用户信息");
        fetching = true;
        final String deviceId = DeviceInfo.getDeviceId();
        final String game = DeviceInfo.getGameId();
        ApiClient.getInstance().getUser(deviceId, game).enqueue(new ApiCallback<UniqueUser>() {
            @Override
            public void onSuccess(UniqueUser fetchedUser) {
                Logger.d(TAG, "从服务器获取用户信息成功：" + fetchedUser);
                fetching = false;
                // Both values are saved, so the next init takes the auto-login path instead of
                // fetching.
                user = fetchedUser;
                Preferences.putString(KEY_UID, fetchedUser.getUserId());
                Preferences.putString(KEY_TOKEN, fetchedUser.getSessionId());
                if (callback != null) {
                    callback.onSucceed(fetchedUser.getUserId());
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // The user stays null, so the next requestUserId starts a new fetch.
                fetching = false;
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Returns null until a user has been loaded from Preferences or fetched from the server.
     */
    @Nullable
    @UiThread
    public static String getUserId() {
        UniqueUser user = UserService.getInstance().user;
        if (user != null) {
            return user.getUserId();
        }
        return null;
    }
}
