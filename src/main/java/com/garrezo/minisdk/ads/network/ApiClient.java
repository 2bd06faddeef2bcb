/*
 * Declares the server calls as a Retrofit interface and builds its single implementation lazily in
 * Holder. Every request, whatever its url, is rewritten to the scheme, host and port of one
 * server, chosen from the manifest meta-data or the built-in default. Answers are parsed by Gson
 * into ApiResponse and delivered on the main thread. Callers get Retrofit Call objects and enqueue
 * them with an ApiCallback.
 */
package com.garrezo.minisdk.ads.network;

import android.os.Handler;
import android.os.Looper;

import com.garrezo.minisdk.ads.AppContextHolder;
import com.garrezo.minisdk.user.UniqueUser;
import com.garrezo.minisdk.util.MetaUtils;
import com.garrezo.minisdk.util.StringUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The SDK's server API. Every call goes to one server: the SDK's own, or the one the manifest
 * meta-data HK_API_BASE_URL names.
 */
public interface ApiClient {

    String KEY_API_BASE_URL = "HK_API_BASE_URL";
    String DEFAULT_BASE_URL = "https://stats.example/";

    /**
     * Returns the same instance on every call; the JVM runs Holder's initializer once, on first
     * use, so no locking is needed here.
     */
    static ApiClient getInstance() {
        return Holder.INSTANCE;
    }

    @FormUrlEncoded
    @POST("User/getUser")
    Call<ApiResponse<UniqueUser>> getUser(@Field("deviceid") String deviceId, @Field("game") String game);

    @FormUrlEncoded
    @POST("User/login")
    Call<ApiResponse<UniqueUser>> login(@Field("userid") String userId);

    /**
     * The url's path is kept; its server is replaced by this client's.
     */
    @FormUrlEncoded
    @POST
    Call<ApiResponse<Void>> reportDuration(@Url String url, @Field("duration") int duration, @Field("userid") String userId);

    @FormUrlEncoded
    @POST("Device/report")
    Call<ApiResponse<Void>> reportDevice(@Field("deviceid") String deviceId, @Field("game") String game, @Field("ua") String userAgent);

    /**
     * Null values are left out of the request.
     */
    @FormUrlEncoded
    @POST("Ad/event")
    Call<ApiResponse<Void>> reportAdEvent(@Field("event") String event, @Field("platform") Integer platform,
                                          @Field("adtype") Integer adType, @Field("placement") Integer placement,
                                          @Field("userid") String userId);

    /**
     * Created on first use, after PlatformAds.init has given the context whose meta-data it reads.
     */
    final class Holder {
        /**
         * If create throws, class initialization fails and every later getInstance fails too,
         * because the JVM does not rerun a failed static initializer.
         */
        static final ApiClient INSTANCE = create();

        private static ApiClient create() {
            final String configured = MetaUtils.getString(AppContextHolder.get(), KEY_API_BASE_URL);
            // An empty or missing meta-data value selects DEFAULT_BASE_URL. HttpUrl.get throws
            // IllegalArgumentException on a value it cannot parse.
            final HttpUrl server = HttpUrl.get(StringUtils.isEmpty(configured) ? DEFAULT_BASE_URL : configured);
            final OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            final Request request = chain.request();
                            // Only scheme, host and port are replaced, so the path, query and form
                            // body stay as they were; a reportDuration url naming another host
                            // keeps its path but is sent to this server.
                            return chain.proceed(request.newBuilder().url(request.url().newBuilder()
                                    .scheme(server.scheme()).host(server.host()).port(server.port())
                                    .build()).build());
                        }
                    })
                    .build();
            // Because callbacks are posted to the main looper, each one runs only when that looper
            // processes its messages, which is why SdkHost.await idles it while waiting.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            return new Retrofit.Builder()
                    .baseUrl(server)
                    .client(client)
                    // Callbacks run on the main thread, as Retrofit does by default on Android.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiClient.class);
        }
    }
}
