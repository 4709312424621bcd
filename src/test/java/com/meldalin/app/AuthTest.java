/*
 * Tests the identity check screen. A new user reaches it from the user tab's deposit entry,
 * submits a name and card, and follows the web page whose status the screen polls every few
 * seconds until it starts the result screen; bad input is refused before any screen starts.
 */
package com.meldalin.app;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.view.activity.AuthActivity;
import com.meldalin.app.mvp.view.activity.AuthResultActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.ZhiMaWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AuthTest extends AppTest {

    /**
     * Types both fields and taps submit; click idles the looper, so each later submission also
     * gets past the click debouncer.
     */
    private static void fill(AuthActivity auth, String name, String card) {
        ((EditText) auth.findViewById(R.id.username_editText)).setText(name);
        ((EditText) auth.findViewById(R.id.identity_card_editText)).setText(card);
        click(auth, R.id.ensure_button);
    }

    /** Identity auth from the user tab's deposit entry (status "0"): the web page's visit passes the check, the poll finds it. */
    @Test
    public void depositEntryLeadsNewUserThroughAuthPageToResult() throws IOException {
        login("13720000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user tab first, then its deposit entry, which opens the check screen for a user who
        // has not yet been checked.
        click(main, R.id.user_center_LinearLayout);
        click(main, R.id.deposit_money_layout);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        fill(auth, "张三", "330100199001011234");
        // The web page starts only after the server answers the submission.
        idleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        next = shadowOf(auth).getNextStartedActivity();
        assertEquals(ZhiMaWebViewActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("webUrl");

        ZhiMaWebViewActivity web = Robolectric.buildActivity(ZhiMaWebViewActivity.class, next).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // the first poll finds the page not visited yet: the next one is due in 3 s
        idleUntil(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 3000);
        assertNull(shadowOf(web).peekNextStartedActivity());
        // Fetching the address through java.net makes the server record the visit, so the next
        // poll answers that the check passed.
        try (InputStream page = new URL(url).openStream()) {
            page.readAllBytes();   // the user's visit of the page
        }
        // Advancing the looper clock by 3 s runs the scheduled poll without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
        next = shadowOf(web).getNextStartedActivity();
        assertEquals(AuthResultActivity.class.getName(), next.getComponent().getClassName());
        // Once the result screen is started, the cached user's check status is "1".
        assertEquals("1", CacheManager.getInstance().getUserInfoData().getUserInfo().getAuthInfo().getAuthStatus());

        AuthResultActivity result = Robolectric.buildActivity(AuthResultActivity.class, next).setup().get();
        assertEquals("交押金", ((Button) result.findViewById(R.id.ensure_button)).getText().toString());
        assertEquals(android.view.View.GONE, result.findViewById(R.id.try_again_button).getVisibility());
    }

    /** The auth form's checks: empty name, empty card, a card of neither 15 nor 18 characters. */
    @Test
    public void fieldChecksStopTheSubmission() {
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // A valid card with an empty name shows that the name is checked on its own before the
        // card.
        fill(auth, "", "330100199001011234");
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        fill(auth, "张三", "");
        assertEquals("身份证不能为空", ShadowToast.getTextOfLatestToast());
        fill(auth, "张三", "33010019900101123");
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        // 300 ms lets any late post run before the test asserts that no screen was opened.
        idleFor(300);
        assertNull(shadowOf(auth).peekNextStartedActivity());
    }
}
