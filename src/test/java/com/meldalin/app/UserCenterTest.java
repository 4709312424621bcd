/*
 * Robolectric tests of the main screen's user tab. Each test logs a number in with helpers
 * inherited from AppTest, builds MainActivity, and clicks the user-centre entry to show the
 * fragment tagged "2". It then reads the intent that a click started from the activity's shadow.
 * The cached user and config held by CacheManager carry state between steps, so the order of
 * login, config reset and activity setup inside a test matters. The logout test also checks the
 * server's log and the fragment tagged "0".
 */
package com.meldalin.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.model.ConfigImpl;
import com.meldalin.app.mvp.view.activity.AuthActivity;
import com.meldalin.app.mvp.view.activity.GreenDepositActivity;
import com.meldalin.app.mvp.view.activity.HelpActivity;
import com.meldalin.app.mvp.view.activity.LoginActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.MyDepositActivity;
import com.meldalin.app.mvp.view.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTest {

    /**
     * Builds and sets up a fresh MainActivity and switches it to the user tab. The assertion fails
     * early if the fragment tagged "2" did not become visible, so later lookups of that tag find a
     * shown fragment.
     */
    private static MainActivity mainOnUserTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.user_center_LinearLayout);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
        return main;
    }

    /**
     * Clicks the view with the given id and returns the class name of the activity started.
     * getNextStartedActivity takes the oldest start not yet consumed, so every earlier start must
     * already have been read for this to be the click's own.
     */
    private static String startedBy(MainActivity main, int id) {
        click(main, id);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** The user tab shows the number; help goes to the configured page, or HelpActivity without one. */
    @Test
    public void userTabShowsNumberAndHelp() {
        login("13710000010");
        // With no cached config, the help entry is expected to fall back to HelpActivity, which
        // the first half of the test checks.
        CacheManager.getInstance().setAppConfigData(null);
        MainActivity main = mainOnUserTab();
        Fragment userTab = main.getSupportFragmentManager().findFragmentByTag("2");
        assertEquals("13710000010", ((TextView) userTab.getView().findViewById(R.id.phone_code_textView)).getText().toString());
        assertEquals(HelpActivity.class.getName(), startedBy(main, R.id.help_layout));

        // The fetch fills the cache in the background, and idleUntil waits for it. Only then is a
        // new MainActivity built, and its help entry is expected to open WebViewActivity with the
        // configured centre page.
        new ConfigImpl().getConfigDataFromServer("");
        idleUntil(() -> CacheManager.getInstance().getAppConfigData() != null);
        main = mainOnUserTab();
        click(main, R.id.help_layout);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(CacheManager.getInstance().getAppConfigData().getH5PagesConfig().getCenterH5(), help.getStringExtra("webUrl"));
        // The server answers appConfig with its base address plus "h5/centerH5", so the extra must
        // end with that path.
        assertTrue(help.getStringExtra("webUrl").endsWith("/h5/centerH5"));
    }

    /** The deposit entry routes by the cached user's status: "0" -> auth, "3" -> deposit, paid cooperator -> green deposit. */
    @Test
    public void depositEntryRoutesByAuthStatus() {
        // All three clicks go to the same activity, and each login only swaps the cached user. The
        // test therefore requires the deposit entry to route by whichever user is cached at the
        // moment of the click.
        login("13710000011");
        MainActivity main = mainOnUserTab();
        assertEquals(AuthActivity.class.getName(), startedBy(main, R.id.deposit_money_layout));
        login("13710000100");
        assertEquals(MyDepositActivity.class.getName(), startedBy(main, R.id.deposit_money_layout));
        login("13710000101");
        assertEquals(GreenDepositActivity.class.getName(), startedBy(main, R.id.deposit_money_layout));
    }

    /** Logout: confirm -> the server ends the token -> cache cleared -> line tab, scan button back, login asked again. */
    @Test
    public void logoutReturnsToLineTab() {
        login("13710000012");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.user_center_LinearLayout);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
        // This notification is expected to hide the line tab's scan button. That gives the logout
        // a visible state to undo: the same view must be VISIBLE again afterwards.
        ObservableManager.getInstance().notify("exist_order_need_finish");
        View scan = main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.scan_code_imageView);
        assertEquals(View.GONE, scan.getVisibility());

        click(main, R.id.exit_layout);
        // looked up by its text: the start's activity dialog may show at any time
        MaterialDialog confirm = null;
        // Every shown MaterialDialog is checked, and if several carry the logout text, the last
        // one wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && main.getString(R.string.login_out_tip)
                    .equals(((MaterialDialog) dialog).getContentView().getText().toString())) {
                confirm = (MaterialDialog) dialog;
            }
        }
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The toast is the app's logout success message. Waiting for it lets the logout request
        // and its callback finish before the cache and the server log are checked.
        idleUntil(() -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));

        // The server writes "logout <phone>" only after it found the token valid and removed it,
        // so this line proves the request reached it with the live token.
        assertTrue(server.log().contains("logout 13710000012"));
        assertNull(CacheManager.getInstance().getUserInfoData());
        // After logout the token reads as the empty string, not null.
        assertEquals("", CacheManager.getInstance().getUserToken());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.title_textView)).getText().toString());
        assertEquals(View.VISIBLE, scan.getVisibility());

        // With no user cached, the user-tab entry must not switch tabs. It shows a toast and
        // starts LoginActivity for a result, while the line tab stays visible.
        click(main, R.id.user_center_LinearLayout);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());

        // another number logs in on the login screen: the user tab comes back showing it
        controller.pause().stop();
        // The result is delivered while the activity is stopped, as with a screen on top of it.
        // After restart and resume, the user tab must be shown again with the newly logged-in
        // number.
        login("13710000013");
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        controller.restart().resume();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
        assertEquals("13710000013", ((TextView) main.getSupportFragmentManager().findFragmentByTag("2").getView()
                .findViewById(R.id.phone_code_textView)).getText().toString());
    }
}
