/*
 * An open trip shows the order banner and hides the scan button on the line tab. The trip is
 * either started through UnlockTest.unlock or fetched from the server by a newly built main screen
 * after the cached order is cleared. The banner hides on the nearby tab and opens OrderPayActivity
 * when tapped, and the "no_order_need_finish" event brings the scan button back. The @After method
 * ends any cached trip, so the next test does not start with one.
 */
package com.meldalin.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.OrderPayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An open trip shows its banner on the line tab, and order events hide or show the scan button. */
public class OrderBannerTest extends AppTest {

    @After
    public void leaveNoTrip() {
        // This runs after every test, including a failed one.
        UnlockTest.endCachedTrip();
    }

    @Test
    public void openTripShowsBannerOnLineTabThatOpensTripScreen() {
        login("13900000001");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets startup requests answer. With no trip, the banner stays hidden.
        idleFor(300);
        assertEquals(View.GONE, first.get().findViewById(R.id.order_layout).getVisibility());
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.scan_code_imageView).getVisibility());
        // The screen that unlock returns finishes once the trip is open, and the banner already on
        // show updates without a restart.
        idleUntil(UnlockTest.unlock("100001")::isFinishing);
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.order_layout).getVisibility());
        assertEquals(View.GONE, first.get().findViewById(R.id.scan_code_imageView).getVisibility());

        // the next start of the main screen asks the server for the open trip
        first.pause().stop().destroy();
        // The trip id is read before the cache is cleared, to compare with the id the server
        // returns.
        String tripId = CacheManager.getInstance().getCurrentOrderInfo().getOrderInfo().getTripId();
        CacheManager.getInstance().saveCurrentOrderInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = main.findViewById(R.id.order_layout);
        View scan = main.findViewById(R.id.scan_code_imageView);
        // existUnfinishedOrder turns true once the server's open trip is cached.
        idleUntil(() -> CacheManager.getInstance().existUnfinishedOrder());
        assertEquals(tripId, CacheManager.getInstance().getCurrentOrderInfo().getOrderInfo().getTripId());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("你正在租车中", ((TextView) main.findViewById(R.id.order_status_textView)).getText().toString());
        assertEquals(View.GONE, scan.getVisibility());

        click(main, R.id.nearby_LinearLayout);
        // The banner belongs to the line tab, so it hides when the nearby tab is shown.
        assertEquals(View.GONE, banner.getVisibility());
        click(main, R.id.line_LinearLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(banner);
        Intent toTrip = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), toTrip.getComponent().getClassName());
        assertEquals("", toTrip.getStringExtra("order_id"));

        // paid: the trip screen clears the order and tells the others
        UnlockTest.endCachedTrip();
        // The event is sent by hand. The banner and scan button change at once, before any idling.
        ObservableManager.getInstance().notify("no_order_need_finish");
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.VISIBLE, scan.getVisibility());
    }
}
