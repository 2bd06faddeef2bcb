/*
 * Holds the server's JSON envelope, filled by Gson through its public fields; ApiCallback reads
 * code first and then hands on either the message or the data.
 */
package com.garrezo.minisdk.ads.network;

/**
 * The server's envelope: a code, where 0 means success, a message, and the data.
 */
public class ApiResponse<T> {

    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
