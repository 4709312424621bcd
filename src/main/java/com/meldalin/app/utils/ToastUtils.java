/*
 * Shows short, centred toasts through one shared Toast, so a new message replaces the text on
 * screen instead of queueing behind it.
 */
package com.meldalin.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Description:Toast工具类
 */
public class ToastUtils {
    static Toast toast;

    public static void show(Context mContext, String content) {
        if (mContext != null && !TextUtils.isEmpty(content)) {
            if (toast == null) {
                // Only the first call's context is kept; later calls just check theirs for null.
                toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
            } else {
                toast.setText(content);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
