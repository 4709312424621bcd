/*
 * Hosts a WebView page with JavaScript and DOM storage on, exposes WebAppInterface to the page,
 * and shows the page title as the activity title. It registers itself with ObservableManager for
 * "web_view_login_again". That event opens login through loginForResult with the same tag, and
 * loginSuccessAction then reloads webUrl, first swapping its token value for the current token
 * when from_activity was given. When the extra enables it, pull-to-refresh reloads the page, and
 * onPageFinished stops the spinner.
 */
package com.meldalin.app.mvp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldalin.app.R;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.WebAppInterface;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.events.Observer;
import com.meldalin.app.mvp.presenter.MvpBasePresenter;

import java.util.regex.Matcher;

/**
 * 显示H5页面。页面里的JavaScript调用android.login()时打开登录页，登录成功后重新加载页面。
 * extras："webUrl"页面地址；"refresh_enable"是否可下拉刷新；"from_activity"打开本页的页面类名
 * （活动列表、推荐线路传入，它们的地址带着token参数）。
 */
public class WebViewActivity extends BaseToolbarActivity<MvpBasePresenter> implements Observer, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private String webUrl;
    private boolean refreshEnable;
    private String fromActivity;

    /**
     * Only webUrl is set, so pages opened this way have pull-to-refresh off and no from_activity,
     * which means a later login reloads the url with its old token.
     */
    public static void show(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webUrl = getIntent().getStringExtra("webUrl");
        refreshEnable = getIntent().getBooleanExtra("refresh_enable", false);
        fromActivity = getIntent().getStringExtra("from_activity");

        refreshLayout = findViewById(R.id.refresh_layout);
        // Disabled unless the caller passes refresh_enable as true.
        refreshLayout.setEnabled(refreshEnable);
        refreshLayout.setOnRefreshListener(this);

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // "android" is the global name the page's JavaScript uses to reach WebAppInterface.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 页面内的链接仍在本页打开
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clears the spinner started by a pull; it has no effect when no refresh is
                // running.
                refreshLayout.setRefreshing(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });

        // Registered under the simple class name and this tag; handlerEvent filters on the same
        // tag.
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "web_view_login_again", this);

        // With no url the page stays blank and only a toast is shown; loginSuccessAction also
        // skips reloading in that case.
        if (TextUtils.isEmpty(webUrl)) {
            showToast(getResources().getString(R.string.status_url_error));
        } else {
            webView.loadUrl(webUrl);
        }
    }

    @Override
    protected MvpBasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onRefresh() {
        // reload() reloads the current page, which may differ from webUrl after in-page
        // navigation.
        webView.reload();
    }

    @Override
    public void handlerEvent(String eventTag, Object[] params) {
        if (eventTag.equals("web_view_login_again")) {
            // 通知来自WebView的JavaScript线程，回到主线程打开登录页
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    loginForResult("web_view_login_again");
                }
            });
        }
    }

    @Override
    public void loginSuccessAction(String action) {
        if (action.equals("web_view_login_again") && !TextUtils.isEmpty(webUrl)) {
            // 列表页传入的地址带着登录前的token，换成新token再加载
            if (!TextUtils.isEmpty(fromActivity)) {
                // The regex replaces every "token=" value up to the next & or the end, e.g.
                // "list.html?token=abc&id=3" becomes "list.html?token=NEW&id=3"; quoteReplacement
                // keeps any $ or \ in the token literal instead of letting replaceAll read them as
                // group references.
                webUrl = webUrl.replaceAll("token=[^&]*", "token=" + Matcher.quoteReplacement(CacheManager.getInstance().getUserToken()));
            }
            // webUrl keeps the rewritten address, so a later login rewrites from it again.
            webView.loadUrl(webUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
