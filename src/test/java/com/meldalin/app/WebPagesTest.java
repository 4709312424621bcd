/*
 * Robolectric tests of the help screen and WebViewActivity. The helpers run StartActivity until a
 * config fetched from the server is cached, then read which address the started WebViewActivity's
 * WebView was asked to load. The second test calls the page's JavaScript interface from a separate
 * looper thread and answers the login screen with RESULT_OK. It expects the WebView to load its
 * address again with the new token appended.
 */
package com.meldalin.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.WebAppInterface;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.view.activity.HelpActivity;
import com.meldalin.app.mvp.view.activity.LoginActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.StartActivity;
import com.meldalin.app.mvp.view.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Help pages and the web page screen. */
public class WebPagesTest extends AppTest {

    /** Starts the app until a fresh config is cached; returns the intent of the next screen. */
    static Intent start() {
        // Clearing the config first means the wait below ends only on a config fetched by this
        // start, not on one left by an earlier test.
        CacheManager.getInstance().setAppConfigData(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(() -> CacheManager.getInstance().getAppConfigData() != null);
        return shadowOf(start).getNextStartedActivity();
    }

    static MainActivity startMain() {
        // Builds MainActivity from the intent StartActivity started, so it receives whatever
        // extras that screen passed on.
        return Robolectric.buildActivity(MainActivity.class, start()).setup().get();
    }

    /** The address the started WebViewActivity's WebView loads. */
    static String loadedUrl(Activity from) {
        // The shadow WebView records loadUrl calls without fetching anything, so the last recorded
        // address is what the activity asked for.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** The user tab's help opens HelpActivity when the config has no pages (UserCenterTest); its entries open theirs. */
    @Test
    public void helpEntriesOpenConfiguredPages() {
        // Only the cached config matters here; the intent that start returns is ignored.
        start();
        AppConfigData.H5PagesConfigBean pages = CacheManager.getInstance().getAppConfigData().getH5PagesConfig();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        click(help, R.id.rent_bike_textView);
        assertEquals(pages.getRentBikeH5(), loadedUrl(help));
        click(help, R.id.return_bike_textView);
        assertEquals(pages.getBikeReturnH5(), loadedUrl(help));
        click(help, R.id.contact_us_textView);
        assertEquals(pages.getContactUsH5(), loadedUrl(help));
    }

    @Test
    public void pageLoginCallOpensLoginAndReloadsWithNewToken() throws Exception {
        // a page from the activity list, opened before login
        Application app = RuntimeEnvironment.getApplication();
        // The address ends in "token=" with nothing after it, as for a page opened with no user.
        // After login the test expects exactly the token appended to it.
        String address = app.getString(R.string.base_url) + "h5/activity/1?id=1&token=";
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("webUrl", address).putExtra("from_activity", "BusinessListActivity");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(address, shadowOf(webView).getLastLoadedUrl());

        // the page's button calls android.login() on the WebView's JavaScript thread (a looper thread)
        HandlerThread js = new HandlerThread("JavaBridge");
        js.start();
        // The interface object is fetched from the shadow by its registered name "android", the
        // same name the served page's button calls.
        new Handler(js.getLooper()).post(((WebAppInterface) shadowOf(webView).getJavascriptInterface("android"))::login);
        // peek does not consume the start, so getNextStartedActivityForResult below still finds
        // it; quitSafely lets any task already posted finish before the thread ends.
        idleUntil(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        js.quitSafely();
        ShadowActivity.IntentForResult forLogin = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());

        login("13740000002");
        shadowOf(web).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        String token = CacheManager.getInstance().getUserToken();
        // The token must be non-empty so that the final equality shows a reload with the token
        // appended, not the same address loaded again.
        assertNotEquals("", token);
        assertEquals(address + token, shadowOf(webView).getLastLoadedUrl());
    }
}
