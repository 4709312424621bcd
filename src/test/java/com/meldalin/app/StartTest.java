/*
 * Robolectric tests of the start flow: the launcher must resolve to StartActivity, which puts the
 * app config into CacheManager and then starts MainActivity, and a logged-in start asks the mock
 * server for the user's info again. Each test builds activities with Robolectric's
 * buildActivity(...).setup() and waits with idleUntil on cache state or on a started intent. The
 * user-info test depends on its order of steps: login caches a user, the test edits that cached
 * user, and only then a new StartActivity runs and is judged by the cache and the server log.
 */
package com.meldalin.app;

import android.content.Intent;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.model.UserInfoImpl;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherLoadsConfigAndOpensMainOnLineTab() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher intent is compared by component class name, so only a launcher entry that
        // names StartActivity passes.
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // The next started intent is only read once the config is cached; reading it earlier could
        // find nothing started yet.
        idleUntil(() -> CacheManager.getInstance().getAppConfigData() != null);

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Setup of the main screen must have added a fragment under the tag "0".
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("0"));
        assertEquals(main.getString(R.string.app_name),
                ((android.widget.TextView) main.findViewById(R.id.title_textView)).getText().toString());
    }

    @Test
    public void loggedInStartRefreshesUserInfoAndRetriesOnceWithStaleToken() {
        login("13700000010");
        UserInfoData user = CacheManager.getInstance().getUserInfoData();
        // A wrong md5 makes the cached user differ from the server's; after a start the md5 must
        // have been replaced, which shows the start fetched and stored the user info.
        user.setMd5("stale");
        CacheManager.getInstance().setUserInfoData(user);
        assertEquals(MainActivity.class.getName(), startToNext().getComponent().getClassName());
        assertNotEquals("stale", CacheManager.getInstance().getUserInfoData().getMd5());

        user.setToken("unknown-token");   // a token the server never gave
        CacheManager.getInstance().setUserInfoData(user);
        // The log size before this start lets the count below look only at requests this start
        // made.
        int before = server.log().size();
        assertEquals(MainActivity.class.getName(), startToNext().getComponent().getClassName());
        // Exactly two getUserInfo lines answered 201, the first request and one retry, and then no
        // cached user at all.
        assertEquals(2, server.log().subList(before, server.log().size()).stream()
                .filter(line -> line.startsWith("201 getUserInfo")).count());
        assertNull(CacheManager.getInstance().getUserInfoData());
    }

    /** A user-info answer that finds nothing cached (logged out meanwhile) is cached itself. */
    @Test
    public void userInfoAnswerWithNothingCachedIsKept() {
        // No listener is passed and onNext is called directly, with nothing cached, to check that
        // the answer alone fills the cache.
        new UserInfoImpl(null).onNext(UserInfoData.objectFromData("{\"md5\":\"m\",\"userInfo\":{\"phoneNumber\":\"13700000011\"}}"));
        assertEquals("13700000011", CacheManager.getInstance().getUserInfoData().getUserInfo().getPhoneNumber());
    }

    /**
     * Starts a StartActivity with no intent and returns the first activity it starts; peek leaves
     * the intent in place for the wait, and get then takes it.
     */
    private static Intent startToNext() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        return shadowOf(start).getNextStartedActivity();
    }
}
