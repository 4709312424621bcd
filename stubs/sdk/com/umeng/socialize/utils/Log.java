/*
 * Stand-in for the social share SDK, which no registry serves: its log helper, written to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
