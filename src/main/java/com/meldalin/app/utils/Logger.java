/*
 * Logs at error level and writes a null message as the text "null".
 */
package com.meldalin.app.utils;

import android.util.Log;

/**
 * Description:日志工具类
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
