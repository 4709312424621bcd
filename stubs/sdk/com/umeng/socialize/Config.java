/*
 * Stand-in for the social share SDK, which no registry serves: only what the app calls.
 * The app sets its own progress dialog here; no network is used, so it is never shown.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
