/*
 * Tests paying and refunding the ordinary and green deposits on the auth result, my deposit and
 * green deposit screens. Each test logs in a phone whose auth state the server answers, pays
 * through the popup, which only leaves a pending order on the server, then confirms that order on
 * the server and feeds a success answer through WXPayEntryActivity or AlipayHandler. Results are
 * checked against screen texts and the cached user info.
 */
package com.meldalin.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.model.ConfigImpl;
import com.meldalin.app.mvp.view.activity.AuthActivity;
import com.meldalin.app.mvp.view.activity.AuthResultActivity;
import com.meldalin.app.mvp.view.activity.GreenDepositActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.MyDepositActivity;
import com.meldalin.app.mvp.view.activity.OpenLockActivity;
import com.meldalin.app.mvp.view.activity.ScanCodeActivity;
import com.meldalin.app.paycenter.AlipayHandler;
import com.meldalin.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DepositTest extends AppTest {

    @Before
    public void loadConfig() {
        // the pay popup lists the pay types of the config
        CacheManager.getInstance().setAppConfigData(null);
        new ConfigImpl().getConfigDataFromServer("");
        idleUntil(() -> CacheManager.getInstance().getAppConfigData() != null);
    }

    /**
     * Read anew on each call, because the cache holds a new object after every refetch, which the
     * identity checks against a saved copy rely on.
     */
    private static UserInfoData.UserInfoBean user() {
        return CacheManager.getInstance().getUserInfoData().getUserInfo();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the latest toast equals the text, because the toast follows a server answer.
     */
    private static void toast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for the next started activity, pops it, asserts its class and returns its intent so
     * the caller can build that screen.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the pay popup by the screen's button, takes the pay type of the row and submits. */
    private static void pay(Activity activity, int row, String log) {
        click(activity, R.id.ensure_button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout types = popup.getContentView().findViewById(R.id.pay_type_layout);
        // Children 0 and 1 come before the pay types and child 4 after them, so row r is child r +
        // 2, and the first type starts checked.
        assertEquals(5, types.getChildCount());   // the two configured pay types between the header and the button
        assertTrue(((CheckBox) types.getChildAt(2).findViewById(R.id.select_checkbox)).isChecked());
        assertFalse(((CheckBox) types.getChildAt(3).findViewById(R.id.select_checkbox)).isChecked());
        click(types.getChildAt(row + 2));
        click(popup.getContentView().findViewById(R.id.ensure_button));
        // The server logs each pending order with its kind, amount, phone and type; in these tests
        // row 0 is type 100 and row 1 is type 200.
        idleUntil(() -> server.log().stream().anyMatch(l -> l.startsWith("PAY pending") && l.endsWith(log)));
    }

    /** The refund's confirm dialog, then the answer redraws the screen. */
    private static void refund(Activity activity) {
        // The ensure button in its refund state opens a confirm dialog; its positive button is
        // pressed, and the success toast marks the answer as handled.
        click(activity, R.id.ensure_button);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        toast("退押金申请提交成功");
    }

    /**
     * Which screen the deposit entry starts depends on the logged-in user's auth state, so callers
     * take it with next.
     */
    private static MainActivity userTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.user_center_LinearLayout);
        click(main, R.id.deposit_money_layout);
        return main;
    }

    /** Auth result: status "1" pays its deposit; the payment SDK answers unpaid, nothing changes. */
    @Test
    public void authResultPaysDepositAnsweredUnpaid() {
        login("13720001001");
        // For a user with status "1", the result screen hides retry and shows the deposit
        // description as its tip.
        AuthResultActivity result = Robolectric.buildActivity(AuthResultActivity.class).setup().get();
        assertEquals(View.GONE, result.findViewById(R.id.try_again_button).getVisibility());
        assertEquals(user().getAuthInfo().getDepositDec(), text(result, R.id.result_tip_textView));
        pay(result, 1, "deposit 299 by 13720001001 via 200");
        // The popup only creates a pending order, so with nothing paid the screen shows the
        // failure toast and stays, with the status unchanged.
        toast("支付失败");
        assertEquals("1", user().getAuthInfo().getAuthStatus());
        assertEquals("交押金", text(result, R.id.ensure_button));
        assertFalse(result.isFinishing());
    }

    /** My deposit from the user tab's entry: pay by WeChat (unpaid), a paid answer with the platform's notice, refund. */
    @Test
    public void myDepositPaidThenRefunded() {
        login("13720001002");
        MyDepositActivity deposit = Robolectric.buildActivity(MyDepositActivity.class,
                next(userTab(), MyDepositActivity.class)).setup().get();
        assertEquals("0.0", text(deposit, R.id.deposit_money_textView));
        assertTrue(text(deposit, R.id.tag_down_textView).contains("299"));
        pay(deposit, 0, "deposit 299 by 13720001002 via 100");
        // No WeChat answer arrives here, so a fixed wait stands in for a condition; the button
        // still offers payment.
        idleFor(300);
        assertEquals("交押金", text(deposit, R.id.ensure_button));

        // Marks the pending order as paid on the server, so the later user info fetch reflects it.
        assertTrue(server.confirmPayment(server.lastOutTradNo()));
        UserInfoData.UserInfoBean before = user();
        // create() only; onResp is then called directly with a success code, so WXPayEntryActivity
        // hands it to the listener kept by BaseApplication.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        wx.onResp(paid);
        assertEquals("押金缴纳成功", ShadowToast.getTextOfLatestToast());
        // The screen redraws from the answer at once, with the refund button, the paid amount and
        // the refund note, before the user info is fetched again.
        assertEquals("退押金", text(deposit, R.id.ensure_button));
        assertEquals("299", text(deposit, R.id.deposit_money_textView));
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.refund_textView).getVisibility());
        // A different object in the cache shows the refetch is done, and its status is then "3".
        idleUntil(() -> user() != before);   // the user info asked again
        assertEquals("3", user().getAuthInfo().getAuthStatus());

        refund(deposit);
        assertEquals("1", user().getAuthInfo().getAuthStatus());
        assertEquals("交押金", text(deposit, R.id.ensure_button));
        assertEquals("0.0", text(deposit, R.id.deposit_money_textView));
    }

    /** My deposit: a description whose second line ends with the amount, or lacks it, is shown as it is. */
    @Test
    public void myDepositShowsDescriptionWithoutAmountAfterIt() {
        login("13720001001");
        for (String dec : new String[]{"信用认证通过\n缴纳299", "信用认证通过\n缴纳押金即可租车"}) {
            // Changes the cached description in place before each new screen is built, so each
            // screen reads it when it is created.
            user().getAuthInfo().setDepositDec(dec);
            MyDepositActivity deposit = Robolectric.buildActivity(MyDepositActivity.class).setup().get();
            assertEquals(dec.split("\n")[1], text(deposit, R.id.tag_down_textView));
        }
    }

    /** Auth result and my deposit by status: "2" authenticates again; "3" goes to rent, or shows no deposit when none is due. */
    @Test
    public void screensFollowTheAuthStatus() {
        login("13720001003");
        AuthResultActivity result = Robolectric.buildActivity(AuthResultActivity.class).setup().get();
        // This first user has status "2", so the retry buttons on both screens lead back to the
        // identity check.
        click(result, R.id.try_again_button);
        next(result, AuthActivity.class);
        MyDepositActivity deposit = Robolectric.buildActivity(MyDepositActivity.class).setup().get();
        click(deposit, R.id.try_again_button);
        next(deposit, AuthActivity.class);

        // Logging in as a second user replaces the cached user, so the screens built next follow
        // status "3" with no deposit due.
        login("13720001004");
        result = Robolectric.buildActivity(AuthResultActivity.class).setup().get();
        assertEquals("去租车", text(result, R.id.ensure_button));
        click(result, R.id.ensure_button);
        next(result, ScanCodeActivity.class);
        deposit = Robolectric.buildActivity(MyDepositActivity.class).setup().get();
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.no_deposit_textView).getVisibility());
        assertEquals("您已享受免押金租车", text(deposit, R.id.no_deposit_textView));
        assertEquals(View.GONE, deposit.findViewById(R.id.ensure_button).getVisibility());
    }

    /** Green deposit from the rent of a cooperator's bike: Alipay (unpaid), a paid answer, then refund from the user tab. */
    @Test
    public void greenDepositPaidThenRefunded() {
        login("13900000002");
        // Renting this bike number makes the unlock screen's answer start the green deposit screen
        // for this user.
        Intent rent = new Intent(RuntimeEnvironment.getApplication(), OpenLockActivity.class).putExtra("bike_number", "800001");
        OpenLockActivity open = Robolectric.buildActivity(OpenLockActivity.class, rent).setup().get();
        GreenDepositActivity green = Robolectric.buildActivity(GreenDepositActivity.class,
                next(open, GreenDepositActivity.class)).setup().get();
        assertEquals("交押金", text(green, R.id.ensure_button));
        // Row 1 creates a pending 600 order that is answered as unpaid, so the cooperate status
        // stays "0".
        pay(green, 1, "greenDeposit 600 by 13900000002 via 200");
        toast("支付失败");
        assertEquals("0", user().getCooperateAuthInfo().getAuthStatus());

        assertTrue(server.confirmPayment(server.lastOutTradNo()));
        UserInfoData.UserInfoBean before = user();
        // AlipayHandler takes message 1 with this result string as paid, as the toast that follows
        // shows; the looper idle delivers the message.
        new AlipayHandler(green).obtainMessage(1, "resultStatus={9000};memo={};result={}").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("押金缴纳成功", ShadowToast.getTextOfLatestToast());
        next(green, ScanCodeActivity.class);
        idleUntil(() -> user() != before);
        assertEquals("1", user().getCooperateAuthInfo().getAuthStatus());

        // With cooperate status "1", the user tab's deposit entry now opens the green deposit
        // screen in its refund state.
        green = Robolectric.buildActivity(GreenDepositActivity.class, next(userTab(), GreenDepositActivity.class)).setup().get();
        assertEquals("退押金", text(green, R.id.ensure_button));
        assertEquals("600", text(green, R.id.deposit_money_textView));
        refund(green);
        assertEquals("0", user().getCooperateAuthInfo().getAuthStatus());
        assertEquals("交押金", text(green, R.id.ensure_button));
    }

    /** The unlock screen's cooperate answer leads to the green deposit: a user whose cached profile holds no green deposit is offered one. */
    @Test
    public void rentAnswerOffersGreenDeposit() {
        login("13720000003");
        // This user's cached profile has no cooperate info at all, rather than a status of "0".
        assertNull(user().getCooperateAuthInfo());
        Intent rent = new Intent(RuntimeEnvironment.getApplication(), OpenLockActivity.class).putExtra("bike_number", "800001");
        OpenLockActivity open = Robolectric.buildActivity(OpenLockActivity.class, rent).setup().get();
        GreenDepositActivity green = Robolectric.buildActivity(GreenDepositActivity.class,
                next(open, GreenDepositActivity.class)).setup().get();
        // Paying opens the same pay popup, which is checked here only for the green amount of 600.
        click(green, R.id.ensure_button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        assertEquals("600", ((TextView) popup.getContentView().findViewById(R.id.money_textView)).getText().toString());
    }
}
