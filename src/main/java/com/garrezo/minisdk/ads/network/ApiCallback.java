/*
 * Adapts Retrofit's two callbacks to a success-or-message pair. onResponse checks the HTTP status,
 * then whether a body exists, then the envelope code. The network-failure path turns the
 * throwable's message into the same kind of string. logging builds the fire-and-forget callback
 * the reporters use.
 */
package com.garrezo.minisdk.ads.network;

import com.garrezo.minisdk.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the server's envelope: onSuccess with the data on a code-0 answer, onFailure with the
 * server's message, the HTTP error or the network error otherwise.
 */
public abstract class ApiCallback<T> implements Callback<ApiResponse<T>> {

    public abstract void onSuccess(T data);

    public abstract void onFailure(String errMsg);

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        final ApiResponse<T> body = response.body();
        // A non-2xx status or an empty body both end here, and the envelope is never read; for
        // example, a 500 status gives "HTTP 500".
        if (!response.isSuccessful() || body == null) {
            onFailure("HTTP " + response.code());
        } else if (body.getCode() != 0) {
            // The server's message is passed on as given and may be null.
            onFailure(body.getMessage());
        } else {
            // The data may be null, and for ApiResponse<Void> reports it always is.
            onSuccess(body.getData());
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        // String.valueOf turns a throwable with no message into the text "null" instead of passing
        // null on.
        onFailure(String.valueOf(t.getMessage()));
    }

    /**
     * A callback that only logs the answer to a report.
     */
    public static <T> ApiCallback<T> logging(final String tag, final String what) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T data) {
                Logger.d(tag, what + "成功");
            }

            @Override
            public void onFailure(String errMsg) {
                Logger.d(tag, what + "失败：" + errMsg);
            }
        };
    }
}
