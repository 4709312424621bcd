/*
 * Robolectric test that carries a zero-fee trip from the pay screen into OrderDetailActivity,
 * checks its texts, the station image and the station notice popup, and then drives the share
 * flow. The detail intent is the one the pay screen starts when it finishes after the confirm
 * click. The screenshot file is deleted before the detail opens, so a nonzero length afterwards
 * shows that the share step wrote a new screenshot.
 */
package com.meldalin.app;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldalin.app.mvp.view.activity.OrderDetailActivity;
import com.meldalin.app.mvp.view.activity.OrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripDetailTest extends AppTest {

    /**
     * Reads the text of the TextView with the given id as a plain String.
     */
    private static String text(OrderDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void paidTripShowsItsDetailAndSharesTheScreen() {
        // a trip returned at the station that has an activity, its zero fee paid: the app opens its detail
        OrderPayActivity trip = TripPayTest.tripToPay("13900001024", 0);
        // With zero minutes the fee is zero, so the confirm click pays at once without a pay
        // popup.
        click(trip, R.id.ensure_button);
        idleUntil(trip::isFinishing);
        Intent next = shadowOf(trip).getNextStartedActivity();
        File shot = new File(BaseApplication.screenShotPath);
        shot.delete();

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        // The detail loads after setup, so its texts are read only once the ride time is filled
        // in.
        idleUntil(() -> !text(detail, R.id.ride_time_textView).isEmpty());
        // The order time must have the form year-month-day hour:minute, for example 2024-05-01
        // 08:30.
        assertTrue(text(detail, R.id.order_time_textView).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("租：柳岸站", text(detail, R.id.start_textView));
        assertEquals("还：柳岸站", text(detail, R.id.end_textView));
        assertEquals("0分钟", text(detail, R.id.ride_time_textView));
        idleUntil(() -> ((ImageView) detail.findViewById(R.id.station_imageView)).getDrawable() != null);
        // The latest popup window is the station's notice, shown once the station image has
        // loaded.
        PopupWindow active = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(active.isShowing());
        assertEquals("本站还车即送骑行券一张",
                ((TextView) active.getContentView().findViewById(R.id.share_textView)).getText().toString());

        // share: the board opens once the screen is saved; the share client is not reachable here
        detail.findViewById(R.id.share_imageView).performClick();
        // Right after the click the share board may not be up yet; if it is, the screenshot must
        // already be written.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || shot.length() > 0);
        // Running the main looper lets the share step finish: notice popup closed, screenshot
        // saved, board shown.
        ShadowLooper.idleMainLooper();
        assertFalse(active.isShowing());
        assertTrue(shot.length() > 0);
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"WEIXIN", "WEIXIN_CIRCLE", "QQ"}, board.getItems());
        // Item 2 is "QQ"; with no share client reachable the app reports failure in a toast.
        board.clickOnItem(2);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}
