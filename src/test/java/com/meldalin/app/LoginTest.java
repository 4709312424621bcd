/*
 * These tests cover SMS-code login. A phone number entered on LoginActivity leads to
 * ValidCodeActivity, where the code is typed into six boxes of VerificationCodeLayout. Activities
 * built separately by Robolectric do not pass results to each other, so the tests hand each result
 * back by hand with receiveResult, code screen to login and login to main. Other tests cover a
 * badly formed number, and a wrong code followed by a resend once the 60-second countdown ends.
 */
package com.meldalin.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.VerificationCodeLayout;
import com.meldalin.app.mvp.view.activity.LoginActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.ValidCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** Types one digit a box, as the user does; the sixth digit starts the login. */
    static void typeCode(ValidCodeActivity activity, String code) {
        VerificationCodeLayout boxes = activity.findViewById(R.id.valid_code_layout);
        for (int i = 0; i < code.length(); i++) {
            // A box must be enabled before its digit is typed. This checks that the layout opened
            // it after the previous digit; after a clear, box 1 is disabled again.
            EditText box = (EditText) boxes.getChildAt(i);
            assertTrue(box.isEnabled());
            box.setText(code.substring(i, i + 1));
        }
    }

    /** Login from the user tab: login screen -> code -> the user tab shows the number. */
    @Test
    public void userTabLogsInBySmsCode() {
        String phone = "13710000001";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.user_center_LinearLayout);
        // Opening the user tab while logged out shows this toast and starts the login screen for a
        // result.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        // The login screen is built from the intent that main sent, as the system would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_editText)).setText(phone);
        // An 11-digit number is enough to enable the button.
        assertTrue(login.findViewById(R.id.ensure_button).isEnabled());
        click(login, R.id.ensure_button);
        idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult toCode = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ValidCodeActivity.class.getName(), toCode.intent.getComponent().getClassName());

        ValidCodeActivity code = Robolectric.buildActivity(ValidCodeActivity.class, toCode.intent).setup().get();
        // The number is shown grouped 3-4-4.
        assertEquals("137 1000 0001", ((TextView) code.findViewById(R.id.phone_code_textView)).getText().toString());
        // The code comes from what the test server last sent to this number.
        typeCode(code, server.lastSmsCode(phone));
        idleUntil(code::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());

        // The code screen's RESULT_OK makes the login screen finish, and its own result is then
        // passed to main.
        shadowOf(login).receiveResult(toCode.intent, shadowOf(code).getResultCode(), null);
        assertTrue(login.isFinishing());
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
        // Idling lets main act on the result and switch to the user tab.
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
        assertEquals("我的", ((TextView) main.findViewById(R.id.title_textView)).getText().toString());
        assertEquals(phone, ((TextView) main.getSupportFragmentManager().findFragmentByTag("2").getView()
                .findViewById(R.id.phone_code_textView)).getText().toString());
    }

    @Test
    public void badNumberShowsToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phoneText = login.findViewById(R.id.phone_editText);
        // Ten digits keep the button disabled.
        phoneText.setText("1371000000");
        assertFalse(login.findViewById(R.id.ensure_button).isEnabled());
        // Eleven digits enable the button, but a number starting with 12 fails the format check on
        // click, so nothing is started.
        phoneText.setText("12710000002");
        click(login, R.id.ensure_button);
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A wrong code shows the server's message and clears the boxes; resend after the countdown; the new code logs in. */
    @Test
    public void wrongCodeThenResendAfterCountdown() {
        String phone = "13710000003";
        // The code screen is built directly with the phoneNumber extra that LoginActivity would
        // send.
        ValidCodeActivity code = Robolectric.buildActivity(ValidCodeActivity.class,
                new Intent().putExtra("phoneNumber", phone)).setup().get();
        Button resend = code.findViewById(R.id.send_code_button);
        // The countdown starts as soon as the screen opens, with the button disabled.
        assertEquals("59 s", resend.getText().toString());
        assertFalse(resend.isEnabled());

        typeCode(code, "000000");
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        VerificationCodeLayout boxes = code.findViewById(R.id.valid_code_layout);
        // After the server rejects the code, the boxes are emptied and box 1 is disabled, leaving
        // only the first box open.
        assertEquals("", boxes.getInputValueStr());
        assertFalse(boxes.getChildAt(1).isEnabled());
        assertFalse(code.isFinishing());
        assertNull(CacheManager.getInstance().getUserInfoData());

        // The button is still disabled at 57 s but enabled at 60 s, so the countdown ends between
        // those two points.
        ShadowLooper.idleMainLooper(57, TimeUnit.SECONDS);
        assertFalse(resend.isEnabled());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("重试", resend.getText().toString());
        assertTrue(resend.isEnabled());

        click(resend);
        // A resend gives a new code and restarts the countdown, which disables the button again.
        idleUntil(() -> server.lastSmsCode(phone) != null && !resend.isEnabled());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("59 s", resend.getText().toString());
        typeCode(code, server.lastSmsCode(phone));
        idleUntil(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // A successful login caches the user with this phone number.
        assertEquals(phone, CacheManager.getInstance().getUserInfoData().getUserInfo().getPhoneNumber());
    }
}
