/*
 * Retrofit service that GETs any absolute URL and emits its raw body as an RxJava Observable.
 */
package com.meldalin.app.rxdownload;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * @Description：下载service
 */

public interface DownLoadService {
    /**
     * Streaming hands the body over unbuffered, so a large file need not fit in memory at once.
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);
}
