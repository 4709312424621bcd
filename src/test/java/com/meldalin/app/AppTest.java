package com.meldalin.app;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.model.UserLoginImpl;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.listener.OnSendCodeListener;
import com.meldalin.standin.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Runs each test under Robolectric against the stand-in API server, started once on the address of
 * the app's base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            Uri base = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url));
            server = ApiServer.start(base.getPort());
        }
        // Singletons outlive each test's activities: no earlier screen may take this test's events
        ObservableManager.getInstance().clearAllObserver();
        CacheManager.getInstance().clearUserInfoData();
        CacheManager.getInstance().saveCurrentOrderInfo(null);
        // A picture load left by an earlier test never ends (its answer went to that test's looper)
        // and a later load of the same picture would join it: each test starts with a new Glide.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** The main looper is paused: runs what the network threads post to it until cond holds. */
    protected static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
    }

    /** Lets the main looper run for ms of real time (for answers that change nothing to wait on). */
    protected static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
    }

    /** A click on a ButterKnife-bound view; the idle lets its debouncer take the next click. */
    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Logs the phone in through the app's own login model with the code the server sent. */
    protected static void login(String phone) {
        final boolean[] done = new boolean[2];
        new UserLoginImpl(new OnSendCodeListener() {
            @Override
            public void sentValidCodeSuccess() {
                done[0] = true;
            }

            @Override
            public void sendValidCodeFailed(String e) {
                throw new AssertionError(e);
            }
        }).sendValidCode(phone);
        idleUntil(() -> done[0]);
        new UserLoginImpl(null, new OnResponseListener() {
            @Override
            public void requestSuccess(Object o) {
                done[1] = true;
            }

            @Override
            public void requestFailed(String message) {
                throw new AssertionError(message);
            }
        }).userLogin(phone, server.lastSmsCode(phone));
        idleUntil(() -> done[1]);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
