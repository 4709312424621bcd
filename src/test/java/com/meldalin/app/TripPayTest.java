/*
 * Robolectric tests of paying a finished trip in OrderPayActivity. tripToPay builds the needed
 * state in a fixed order: a rented password bike, the app config in the cache, a station beacon in
 * range, the riding view, minutes added on the server and the finish click. watchNoOrder registers
 * an observer whose flag assertPaid later checks, together with the toast, the cleared cached
 * order and the started OrderDetailActivity, whose tripId must match the trip-start line of the
 * server log. TripDetailTest reuses tripToPay.
 */
package com.meldalin.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.model.ConfigImpl;
import com.meldalin.app.events.Observer;
import com.meldalin.app.mvp.view.activity.OrderDetailActivity;
import com.meldalin.app.mvp.view.activity.OrderPayActivity;
import com.meldalin.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.meldalin.app.TripTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripPayTest extends AppTest {

    /** Rents the password bike, rides the minutes and finishes at the station: the view to pay. */
    static OrderPayActivity tripToPay(String phone, int minutes) {
        TripTest.rent(phone, "100002");
        // the pay popup lists the pay types of the app config, which the app's start loads
        new ConfigImpl().getConfigDataFromServer("");
        idleUntil(() -> CacheManager.getInstance().getAppConfigData() != null);
        // Station 2's beacon is placed before the view opens, so the finish click below is
        // accepted.
        TripTest.placeStationBeacon("2");
        OrderPayActivity trip = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        // Server minutes are added only once the view shows a running trip, so they count toward
        // its fee.
        idleUntil(() -> text(trip, R.id.title_textView).equals("行程中"));
        server.advanceMinutes(minutes);
        click(trip, R.id.finish_button);
        idleUntil(() -> text(trip, R.id.title_textView).equals("待支付"));
        return trip;
    }

    /** The trip is paid: toast, order cleared, "no_order_need_finish", detail of the trip opened. */
    private static void assertPaid(OrderPayActivity trip, boolean[] noOrder, String phone) {
        // The pay screen finishing marks the end of the pay flow; only then are its results
        // checked.
        idleUntil(trip::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertNull(CacheManager.getInstance().getCurrentOrderInfo());
        assertTrue(noOrder[0]);
        Intent detail = shadowOf(trip).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        String tripId = detail.getStringExtra("tripId");
        // The tripId handed to the detail screen must be the trip the server started for this
        // bike, phone and station 2.
        assertTrue(server.log().contains("TRIP " + tripId + " started: bike 100002 by " + phone + " at station 2"));
    }

    private static boolean[] watchNoOrder() {
        // A one-element array lets the observer lambda set the flag, since a lambda can only
        // capture effectively final locals.
        boolean[] noOrder = new boolean[1];
        ObservableManager.getInstance().registerObserver("TripPayTest", "no_order_need_finish",
                (Observer) (tag, data) -> noOrder[0] = true);
        return noOrder;
    }

    /** Picks the pay type in the pay popup the pay button opened, and confirms it. */
    private static void payWith(OrderPayActivity trip, String payType) {
        // With a nonzero fee the screen's confirm button opens the pay popup instead of paying.
        click(trip, R.id.ensure_button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup types = popup.getContentView().findViewById(R.id.pay_type_layout);
        // Each row whose checkbox carries the wanted pay type as its tag is clicked to select it;
        // rows without a checkbox are skipped.
        for (int i = 0; i < types.getChildCount(); i++) {
            View box = types.getChildAt(i).findViewById(R.id.select_checkbox);
            if (box != null && payType.equals(box.getTag())) click(types.getChildAt(i));
        }
        // This is the popup's own confirm button, found in the popup's content view, not the
        // screen's button with the same id.
        click(popup.getContentView().findViewById(R.id.ensure_button));
        assertFalse(popup.isShowing());
    }

    @Test
    public void zeroFeeIsPaidAtOnce() {
        OrderPayActivity trip = tripToPay("13900001022", 0);
        // Zero minutes gives a zero fee.
        assertEquals("0.00元", text(trip, R.id.money_textView));
        boolean[] noOrder = watchNoOrder();
        click(trip, R.id.ensure_button);
        assertPaid(trip, noOrder, "13900001022");
        // The server must log the zero fee of some trip as paid.
        assertTrue(server.log().stream().anyMatch(l -> l.matches("PAY trip \\d+ fee 0: paid")));
    }

    @Test
    public void feeGoesToThePaymentAppAndItsPaidAnswerFinishes() {
        OrderPayActivity trip = tripToPay("13900001023", 3);
        // 3 minutes at 0.10 per minute gives 0.30.
        assertEquals("0.30元", text(trip, R.id.money_textView));

        // Alipay (200): the payment SDK answers unpaid here
        payWith(trip, "200");
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed payment the screen stays open, so a second pay type can be tried.
        assertFalse(trip.isFinishing());
        // The last log line is a pending payment of 0.30 by this phone with pay type 200.
        assertTrue(server.log().get(server.log().size() - 1).matches("PAY pending \\d+ trip 0.30 by 13900001023 via 200"));

        // WeChat (100): the paid answer reaches the app's WeChat result activity
        payWith(trip, "100");
        // The WeChat attempt is logged before its trade number is confirmed.
        idleUntil(() -> server.log().get(server.log().size() - 1).endsWith("via 100"));
        boolean[] noOrder = watchNoOrder();
        // The server marks the last trade number paid before the result activity answers, so a
        // paid state exists on the server by then.
        assertTrue(server.confirmPayment(server.lastOutTradNo()));
        PayResp paid = new PayResp();
        // errCode 0 is the WeChat SDK's success code.
        paid.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        assertPaid(trip, noOrder, "13900001023");
    }
}
