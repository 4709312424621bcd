/*
 * Tests the activity dialog that the main screen shows and the activity list it opens, with each
 * screen fed by the test server. The tests wait on the paused main looper for network answers, and
 * a pull-to-refresh is driven by hand because no animation runs.
 */
package com.meldalin.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.ActivityShowDialog;
import com.meldalin.app.mvp.view.activity.BusinessListActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.utils.DialogUtil;
import com.meldalin.app.view.SwipePullRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity dialog on the main screen and the activity list. */
public class ActivitiesTest extends AppTest {

    @Test
    public void dialogShowsFirstActivityAndOpensItsPage() {
        // MainActivity checks this field before it offers its dialog, and a dialog left over from
        // an earlier test would otherwise hold the dialog back.
        DialogUtil.mVersionUpdateDialog = null;
        MainActivity main = WebPagesTest.startMain();
        // The dialog appears only after the server's answer is handled, so the test polls the
        // latest dialog instead of checking once.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ActivityShowDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping the picture closes the dialog, and the main screen then loads the first
        // activity's page under base_url.
        click(dialog.findViewById(R.id.pic_imageView));
        assertFalse(dialog.isShowing());
        assertEquals(main.getString(R.string.base_url) + "h5/activity/1", WebPagesTest.loadedUrl(main));
    }

    @Test
    public void listFromMainScreenRefreshesAndOpensPageWithToken() throws Exception {
        login("13740000003");
        DialogUtil.mVersionUpdateDialog = null;
        MainActivity main = WebPagesTest.startMain();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ActivityShowDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(main, R.id.right_imageView);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The activities the main screen already holds travel in the activity_list extra, so the
        // list starts from that one activity.
        assertTrue(next.getStringExtra("activity_list").contains("h5/activity/1"));
        BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class, next).setup().get();
        SwipePullRefreshRecyclerView view = list.findViewById(R.id.swipe_refresh_view);
        RecyclerView recycler = view.getRecyclerView();
        // idleFor, not idleUntil, because filling the adapter changes nothing else the test could
        // wait on.
        idleFor(100);
        assertEquals(1, recycler.getAdapter().getItemCount());

        // at the green way the pulled list holds its activity too
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2050);
        here.setLongitude(120.2100);
        // With this last known GPS position set, the server's answer to the refresh holds a second
        // activity.
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        pull(view.getSwipeRefreshLayout());
        // pull only marks the layout as refreshing and calls its listener; the list's own flag
        // stays set until the answer arrives.
        assertTrue(view.isPullDownRefreshing());
        idleUntil(() -> !view.isPullDownRefreshing());
        assertFalse(view.getSwipeRefreshLayout().isRefreshing());
        idleFor(100);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // The second row's page address carries its id and the logged-in user's token, and the
        // intent also turns on refresh and names this list as its origin.
        click(recycler.getChildAt(1));
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(main.getString(R.string.base_url) + "h5/activity/2?id=2&token=" + CacheManager.getInstance().getUserToken(),
                web.getStringExtra("webUrl"));
        assertTrue(web.getBooleanExtra("refresh_enable", false));
        assertEquals("BusinessListActivity", web.getStringExtra("from_activity"));
    }

    @Test
    public void listWithoutPassedActivitiesLoadsThem() {
        // what the main screen passes before its activities have come
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessListActivity.class).putExtras(new Bundle());
        // With no activity_list extra, the list requests the activities itself behind a loading
        // dialog.
        BusinessListActivity list = Robolectric.buildActivity(BusinessListActivity.class, intent).setup().get();
        RecyclerView recycler = ((SwipePullRefreshRecyclerView) list.findViewById(R.id.swipe_refresh_view)).getRecyclerView();
        // The adapter is set only after the answer is handled, so its presence is the condition to
        // wait for.
        idleUntil(() -> recycler.getAdapter() != null);
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("加载中...", loading.getContentView().getText().toString());
        // By the time the adapter exists, the loading dialog, which is still the latest dialog,
        // has been dismissed.
        assertFalse(loading.isShowing());
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    /**
     * A pull past the refresh distance: the layout shows its spinner and, once the spinner's view
     * animation (not run here: nothing draws) has ended, calls its refresh listener.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) shows the spinner without calling the listener, so the private
        // mListener is read by reflection and called directly, as the finished animation would do.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
