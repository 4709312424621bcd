/*
 * Keeps one lazily built Retrofit ApiManagerService for the app, with a 15-second connect, read
 * and write timeout, Gson conversion and RxJava call adapting. Both methods are synchronized, so a
 * lazy build in getApiManagerService and an explicit init() cannot interleave. Calling init()
 * replaces the service, and callers that kept the old reference still use the old client.
 */
package com.meldalin.app.network;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit service. init() rebuilds the OkHttp client and Retrofit with the base address
 * read from the string resource base_url, so later requests use the fresh client.
 */
public class RetrofitApiManager {

    private static final int TIME_OUT_SECONDS = 15;

    private ApiManagerService apiManagerService;

    private static class RetrofitApiManagerHolder {
        private static final RetrofitApiManager instance = new RetrofitApiManager();
    }

    private RetrofitApiManager() {
    }

    public static RetrofitApiManager getInstance() {
        return RetrofitApiManagerHolder.instance;
    }

    /**
     * (重新)初始化网络请求客户端
     */
    public synchronized void init() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseApplication.getInstance().getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        apiManagerService = retrofit.create(ApiManagerService.class);
    }

    /**
     * 未初始化时先初始化
     */
    public synchronized ApiManagerService getApiManagerService() {
        // Built on first use when init() was never called.
        if (apiManagerService == null) {
            init();
        }
        return apiManagerService;
    }
}
