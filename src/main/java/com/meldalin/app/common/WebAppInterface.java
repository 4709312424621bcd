/*
 * Bridge object for a WebView page: its login method, callable from page JavaScript, prints a
 * message, shows a prompt toast and broadcasts "web_view_login_again" through ObservableManager.
 */
package com.meldalin.app.common;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.utils.ToastUtils;

public class WebAppInterface {
    private Context mContext;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        mContext = c;
    }

    /**
     * Only methods with this annotation are callable from JavaScript, and WebView invokes them on
     * its own thread, not the main thread.
     */
    @JavascriptInterface
    public void login() {
        System.out.println("登录....");
        // The application context is used for the toast instead of the stored context.
        ToastUtils.show(mContext.getApplicationContext(),"请登录");
        ObservableManager.getInstance().notify("web_view_login_again");
    }
}
