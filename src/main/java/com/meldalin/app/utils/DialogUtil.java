/*
 * Builds the app's MaterialDialog dialogs: a version-update prompt whose dialog is kept in a
 * static field for other screens to check, a two-button confirm, and a loading dialog that is
 * built but not shown.
 */
package com.meldalin.app.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.mvp.bean.AppConfigData;

/**
 * Description:对话框工具类
 */
public class DialogUtil {

    /**
     * 当前的版本更新对话框，MainActivity据此判断是否还能弹出活动对话框
     */
    public static MaterialDialog mVersionUpdateDialog;

    /**
     * 版本更新对话框，仅在needUpdate为"1"时显示；强制更新时不可取消且没有取消按钮
     *
     * @param callback 点击"立即更新"的回调
     */
    public static void showUpdateDialog(Activity activity, AppConfigData.VersionConfigBean versionConfig, MaterialDialog.SingleButtonCallback callback) {
        // A missing config, or one that needs no update, returns early and leaves
        // mVersionUpdateDialog at its earlier value.
        if (versionConfig == null || !versionConfig.needUpdate()) {
            return;
        }
        boolean forceUpdate = versionConfig.isForceUpdate();
        String title = TextUtils.isEmpty(versionConfig.getVersion()) ? "发现新版本" : "发现新版本 " + versionConfig.getVersion();
        // For a forced update, the back key and outside touches cannot cancel, and with no
        // negative button the positive button is the only action offered.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(title)
                .content(TextUtils.isEmpty(versionConfig.getDesc()) ? "" : versionConfig.getDesc())
                .positiveText("立即更新")
                .onPositive(callback)
                .cancelable(!forceUpdate)
                .canceledOnTouchOutside(!forceUpdate);
        if (!forceUpdate) {
            builder.negativeText("以后再说");
        }
        // The field keeps the dialog after it is dismissed, so a non-null value does not mean it
        // is still on screen.
        mVersionUpdateDialog = builder.show();
    }

    /**
     * 确认对话框
     *
     * @param callback 点击"确定"的回调
     */
    public static void showConfirmDialog(Context context, String content, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(callback)
                .show();
    }

    /**
     * 创建加载中对话框（不确定进度），不自动显示
     */
    public static MaterialDialog createLoadingDialog(Context context, String content) {
        // build() rather than show(), so the caller decides when to show and dismiss it.
        return new MaterialDialog.Builder(context)
                .content(content)
                .progress(true, 0)
                .build();
    }
}
