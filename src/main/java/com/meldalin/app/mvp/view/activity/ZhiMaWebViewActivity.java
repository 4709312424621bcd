/*
 * Loads a URL from the "webUrl" extra in a JavaScript-enabled WebView and, while the activity is
 * in the foreground, polls the presenter for an authorization result. onResume loads the page
 * until one has finished loading, then starts polling through mUpdateAuthStatus. The presenter
 * answers with continueQuery, which schedules another poll after mQueryInterval milliseconds, or
 * with finishQuery, which opens AuthResultActivity and closes this screen. onPause removes all
 * pending handler posts, so polling stops until the next onResume. The WebView client keeps link
 * navigation inside the view and records the latest URL in mLoadURL.
 */
package com.meldalin.app.mvp.view.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldalin.app.R;
import com.meldalin.app.mvp.contract.ZhiMaAuthContract;
import com.meldalin.app.mvp.presenter.ZhiMaAuthPresenter;

public class ZhiMaWebViewActivity extends BaseToolbarActivity<ZhiMaAuthPresenter> implements ZhiMaAuthContract.View {


    private WebView mWebView;
    
    /**
     * The URL loadUrl uses; set from the intent, then replaced by each navigation handled in
     * shouldOverrideUrlLoading.
     */
    private String mLoadURL = "";

    /**
     * Delay in milliseconds between authorization queries.
     */
    private int mQueryInterval = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhima_webview);
        getDataFromIntent();
        initView();
    }


    @Override
    protected ZhiMaAuthPresenter createPresenter() {
        return new ZhiMaAuthPresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mHasLoadData turns true only in onPageFinished, so a resume before any page has finished
        // loads again, from mLoadURL, which may by then hold the last navigated URL.
        if (!mHasLoadData) {
            showProgressDialog();
            loadUrl();
        }

        // Removing first keeps a still-queued delayed post from continueQuery from producing a
        // second, parallel poll chain.
        getHandler().removeCallbacks(mUpdateAuthStatus);
        getHandler().post(mUpdateAuthStatus);
    }


    private Runnable mUpdateAuthStatus = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy so each query leads to at most one follow-up, scheduled
            // by continueQuery.
            getHandler().removeCallbacks(mUpdateAuthStatus);
            getPresenter().queryAuthResult();
        }
    };

    /**
     * Passing null removes every pending callback and message on the activity handler, not just
     * the authorization poll.
     */
    @Override
    protected void onPause() {
        // 移除刷新请求
        getHandler().removeCallbacksAndMessages(null);
        super.onPause();
    }


    private void getDataFromIntent() {
        // When the extra is absent this is null; loadUrl then treats it as empty and shows an
        // error toast instead of loading.
        mLoadURL = getIntent().getStringExtra("webUrl");
    }


    boolean mHasLoadData = false;

    /**************************************************** 自定义 WebView ***********************************************/


    public void initView() {
        mWebView = findViewById(R.id.web_view);

        mWebView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持 JavaScript
        webSettings.setNeedInitialFocus(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持 window.open
        webSettings.setLoadWithOverviewMode(true); // 设置缩放 min zoom scale
        webSettings.setUseWideViewPort(true); // 打开 html 中设置的 viewport
        webSettings.setDomStorageEnabled(true); // 打开 DOM 存储
        webSettings.setBlockNetworkImage(false);




        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Empty URLs and any URL containing "mailto:" are ignored; true is returned in every
            // case, so the WebView never handles navigation by itself.
            if (!TextUtils.isEmpty(url) && !url.contains("mailto:")) {
                mLoadURL = url;
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            closeProgressDialog();
            // Marks that a page has loaded, so later resumes skip reloading; the scroll uses the
            // view's bottom coordinate as the y offset.
            mHasLoadData = true;
            view.scrollTo(0, view.getBottom());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时停止加载
            handler.cancel();
        }
    }


    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            // Titles with this prefix leave the toolbar title unchanged. Others are cut at the
            // last hyphen if it is past index 0, so "Auth - Site" becomes "Auth ". A title
            // starting with "-" is kept whole.
            if (!title.startsWith("15550tl270")) {
                int subIndex = title.lastIndexOf("-");
                String s;
                if (subIndex > 0) {
                    s = title.substring(0, subIndex);
                } else {
                    s = title;
                }
                setTitle(s);
            }

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    private void loadUrl() {

        final String url = mLoadURL;

        // Covers both a missing extra (null) and an empty URL; neither reaches the WebView.
        if (TextUtils.isEmpty(url)) {
            showToast(getResources().getString(R.string.status_url_error));
            return;
        }

        mWebView.loadUrl(url);
    }
    /**************************************************** 自定义 WebView ***********************************************/

    @Override
    public void finishQuery() {
        // Reached when the presenter decides the query is final; no further poll is scheduled, and
        // finish closes this screen after the next one starts.
        moveToActivity(AuthResultActivity.class);
        finish();
    }

    @Override
    public void continueQuery() {
        // Each non-final result schedules exactly one more run of mUpdateAuthStatus; onPause
        // cancels it if the activity leaves the foreground first.
        getHandler().postDelayed(mUpdateAuthStatus, mQueryInterval);
    }
}
