/*
 * Holds a user id and session id, with Gson mapping them to and from the JSON keys userid and
 * sessionid.
 */
package com.garrezo.minisdk.user;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * 唯一用户，包括用户ID和会话ID。
 */
public class UniqueUser {

    @SerializedName("userid")
    public String userId;

    @SerializedName("sessionid")
    public String sessionId;

    /**
     * Gson can build instances through this no-argument constructor.
     */
    public UniqueUser() {
    }

    public UniqueUser(String userId, String sessionId) {
        this.userId = userId;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    public String toString() {
        // Labels the user id as uid and the session id as token.
        return "UniqueUser{" +
                "uid='" + userId + '\'' +
                ", token='" + sessionId + '\'' +
                '}';
    }

}
