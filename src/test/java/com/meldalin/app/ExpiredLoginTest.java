/*
 * A logged-in user whose cached token the server does not know submits the name and identity
 * number on AuthActivity. The test checks that the app then clears the cached user, builds a new
 * API service, shows the expiry toast and starts LoginActivity for a result. It uses the login,
 * click and idleUntil helpers inherited from AppTest.
 */
package com.meldalin.app;

import android.content.Intent;
import android.widget.EditText;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.view.activity.AuthActivity;
import com.meldalin.app.mvp.view.activity.LoginActivity;
import com.meldalin.app.network.ApiManagerService;
import com.meldalin.app.network.RetrofitApiManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ExpiredLoginTest extends AppTest {

    @Test
    public void answer201ClearsUserReinitialisesClientAndAsksToLogIn() {
        login("13700000020");
        UserInfoData user = CacheManager.getInstance().getUserInfoData();
        user.setToken("unknown-token");   // the server knows no such token
        // Writing the edited user back to the cache makes the next request carry the unknown
        // token.
        CacheManager.getInstance().setUserInfoData(user);
        // The current service is kept so that assertNotSame at the end can prove the singleton
        // built a new one, not merely changed this one.
        ApiManagerService client = RetrofitApiManager.getInstance().getApiManagerService();

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        ((EditText) auth.findViewById(R.id.username_editText)).setText("张三");
        ((EditText) auth.findViewById(R.id.identity_card_editText)).setText("110101199001010011");
        click(auth, R.id.ensure_button);
        // The request answers asynchronously. peek leaves the queued start in place, so getNext
        // below can still take it.
        idleUntil(() -> shadowOf(auth).peekNextStartedActivityForResult() != null);

        Intent next = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("账户过期,重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(CacheManager.getInstance().getUserInfoData());
        assertNotSame(client, RetrofitApiManager.getInstance().getApiManagerService());
    }
}
