/*
 * Downloads an APK to a fixed file in the public Downloads folder and posts progress and
 * end-of-download messages to an optional Handler. After that it opens the system installer only
 * if the file's signing certificates match this app's. download builds a progress listener,
 * initialises DownLoadApiManager with the URL's host and that listener, and subscribes to
 * downloadAPK; completion then runs downloadCompleted. The Handler gets what 1 carrying a percent
 * object during progress, and what 2 both on error and on completion.
 */
package com.meldalin.app.rxdownload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.utils.AppUtils;

import java.io.File;
import java.util.Arrays;

import rx.Subscriber;

/**
 * Description:文件下载管理器
 */
public class DownloadApkManager {
    /**
     * 存储路径
     */
    private File outputFile = new File(Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "file.apk");
    /**
     * May be null; every send is guarded, so a null handler just means no UI updates.
     */
    private Handler updateHandler;

    public DownloadApkManager(Handler updateHandler) {
        this.updateHandler = updateHandler;
    }

    //    启动apk下载
    public void download(String downloadUrl) {
        //        创建DownloadProgressListener 实例
        DownloadProgressListener listener = new DownloadProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // A new DownloadStatus is built for each update, and the value from getPercent
                // travels as msg.obj of what 1.
                DownloadStatus download = new DownloadStatus();
                download.setTotalSize(contentLength);
                download.setDownloadSize(bytesRead);
                if (updateHandler != null) {
                    Message msg = updateHandler.obtainMessage(1, download.getPercent());
                    updateHandler.sendMessage(msg);
                }
            }
        };
        String downloadHost = AppUtils.getUrlHostName(downloadUrl);
        // Init runs on every download, before downloadAPK, with this call's host and listener;
        // every download targets the same outputFile path.
        DownLoadApiManager.getInstance().init(downloadHost, listener);
        DownLoadApiManager.getInstance().downloadAPK(downloadUrl, outputFile, new Subscriber() {

            @Override
            public void onCompleted() {
                //下载完成
                downloadCompleted();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (updateHandler != null) {
                    // Errors send the same what 2 as completion, so a receiver learns only that
                    // the download has ended.
                    updateHandler.sendMessage(updateHandler.obtainMessage(2));
                }
            }

            @Override
            public void onNext(Object o) {
            }
        });
    }

    /**
     * 下载完成，通过handler通知ui并启动安装
     */
    private void downloadCompleted() {
        if (updateHandler != null) {
            // The end message goes out before the file checks, so the UI is told even when no
            // installer opens.
            updateHandler.sendMessage(updateHandler.obtainMessage(2));
        }

        Context context = BaseApplication.getInstance().getApplicationContext();
        // A missing file or a signature mismatch ends here with no further notice.
        if (!outputFile.isFile() || !hasSameSignature(context, outputFile)) {
            return;
        }

        Uri uri = Uri.fromFile(outputFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 校验安装包签名与当前应用签名一致
     */
    private boolean hasSameSignature(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed or carries no signatures counts as a mismatch.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both certificate lists must
            // match in length and order.
            return self.signatures != null && Arrays.equals(self.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
