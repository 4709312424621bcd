/*
 * Downloads a file through Retrofit and reports byte progress while writing it to disk. init()
 * builds a client whose network interceptor wraps each response body in DownloadResponseBody, so
 * every read from the body calls the listener. init() must run before downloadAPK, which otherwise
 * has no service to call. downloadAPK fetches on an io thread, streams the body to the target file
 * there, and delivers onNext, onError or onCompleted to the subscriber on the main thread.
 */
package com.meldalin.app.rxdownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description:文件下载请求管理。init给出下载主机和进度监听，downloadAPK在io线程把文件写到本地，
 * 结果在主线程交给订阅者。
 */
public class DownLoadApiManager {

    /**
     * Only the connect timeout uses this; read and write keep OkHttp's defaults.
     */
    private static final int TIME_OUT_SECONDS = 15;

    private DownLoadService downLoadService;

    private static class DownLoadApiManagerHolder {
        private static final DownLoadApiManager instance = new DownLoadApiManager();
    }

    private DownLoadApiManager() {
    }

    public static DownLoadApiManager getInstance() {
        return DownLoadApiManagerHolder.instance;
    }

    /**
     * @param host     下载地址的 scheme://host:port/
     * @param listener 下载进度监听
     */
    public void init(String host, final DownloadProgressListener listener) {
        // Each init builds a new client and service bound to this listener; a later init replaces
        // both.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new DownloadResponseBody(originalResponse.body(), listener))
                                .build();
                    }
                })
                .retryOnConnectionFailure(true)
                .connectTimeout(TIME_OUT_SECONDS, TimeUnit.SECONDS)
                .build();
        // Retrofit needs host to end with "/", which AppUtils.getUrlHostName provides.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        downLoadService = retrofit.create(DownLoadService.class);
    }

    /**
     * 下载文件并写入file
     */
    public void downloadAPK(String url, final File file, Subscriber subscriber) {
        downLoadService.download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, InputStream>() {
                    @Override
                    public InputStream call(ResponseBody responseBody) {
                        return responseBody.byteStream();
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<InputStream>() {
                    @Override
                    public void call(InputStream inputStream) {
                        try {
                            writeFile(inputStream, file);
                        } catch (IOException e) {
                            // Wrapping the IOException in a RuntimeException lets RxJava route it
                            // to the subscriber's onError.
                            throw new RuntimeException(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 将输入流写入文件
     */
    private void writeFile(InputStream inputStream, File file) throws IOException {
        // mkdirs' result is not checked, so a failure to create the directories surfaces as
        // FileNotFoundException from FileOutputStream.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // An existing file is removed first so the new content replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } finally {
            // Closing the download stream also releases the HTTP response body.
            inputStream.close();
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * 读取时回调进度的ResponseBody
     */
    private static class DownloadResponseBody extends ResponseBody {

        private final ResponseBody responseBody;

        private final DownloadProgressListener progressListener;

        /**
         * Cached so repeated source() calls share one buffer and one running byte count.
         */
        private BufferedSource bufferedSource;

        DownloadResponseBody(ResponseBody responseBody, DownloadProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total across all reads of this body.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if (progressListener != null) {
                        // contentLength() is -1 when the server sends no length. For example, a
                        // 20000-byte body read in chunks of 8192, 8192 and 3616 reports 8192,
                        // 16384 and 20000 with done false, then 20000 with done true when read
                        // returns -1.
                        progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }
}
