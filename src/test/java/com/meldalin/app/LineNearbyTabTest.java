/*
 * Robolectric tests of MainActivity's line and nearby tabs. The position comes from the shadow
 * LocationManager's last known GPS location, which the tests set before building the screen or
 * pulling to refresh. Rows are read only after rows forces a layout. pullToRefresh starts a
 * refresh by calling SwipeRefreshLayout's private listener through reflection instead of a
 * gesture. Other tests feed RecommendLineImpl a null answer directly, bind one adapter holder
 * twice, and recreate or detach the tab fragments while requests or order events are pending. The
 * static helpers are package-visible, so other tests can use them.
 */
package com.meldalin.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.bean.NearbyStationInfoData;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.model.ConfigImpl;
import com.meldalin.app.mvp.model.RecommendLineImpl;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.WebViewActivity;
import com.meldalin.app.mvp.view.adapter.BaseViewHolder;
import com.meldalin.app.mvp.view.adapter.NearbyStationAdapter;
import com.meldalin.app.view.SwipePullRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Line tab (routes) and nearby tab (stations) of MainActivity for positions the test sets. */
public class LineNearbyTabTest extends AppTest {

    @Test
    public void lineTabListsRoutesForPositionAndOpensRouteDetail() throws Exception {
        login("13700000001");
        // The cached config is loaded before the screen is built, so it is in place when the line
        // tab starts.
        loadConfig();
        setPosition(30.2588, 120.1636);   // beside station 1
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipePullRefreshRecyclerView list = main.findViewById(R.id.swipe_refresh_view);
        // rows counts laid-out children, so three means three route rows have been bound.
        idleUntil(() -> rows(list) == 3);
        assertEquals("环湖骑行线", text(list, 0, R.id.line_name_textView));
        assertTrue(text(list, 0, R.id.distance_textView).matches("距您 \\d+m"));

        click(row(list, 0));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("webUrl");
        // The detail address joins the server base, the route id and the cached token. Fetching it
        // below checks that it serves that route's page.
        assertEquals(server.baseUrl() + "h5/routeDetailAddress?routerId=1&token="
                + CacheManager.getInstance().getUserToken(), url);
        assertTrue(get(url).contains("环湖骑行线"));

        // Standing beside station 4 should put a different route first once the refresh answers.
        setPosition(30.2055, 120.2095);   // beside station 4, then pull to refresh
        pullToRefresh(list);
        idleUntil(() -> "江畔绿道".equals(text(list, 0, R.id.line_name_textView)));

        // With null the shadow has no last known location.
        setPosition(null, null);          // no position: the routes come without a distance
        pullToRefresh(list);
        idleUntil(() -> "环湖骑行线".equals(text(list, 0, R.id.line_name_textView)));
        // Without a position, the route rows hide the distance view entirely rather than showing
        // empty text.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.distance_textView).getVisibility());
    }

    @Test
    public void nearbyTabListsNearStationsElseOtherStationsWithNotice() throws Exception {
        // No login here: the nearby tab lists stations for a logged-out user.
        setPosition(30.2588, 120.1636);   // stations 1, 2, 3 within the radius, 4 not
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.nearby_LinearLayout);
        // The fragment tags follow tab order: "0" is the line tab, "1" nearby and "2" the user
        // tab.
        View tab = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        SwipePullRefreshRecyclerView list = tab.findViewById(R.id.swipe_refresh_view);
        idleUntil(() -> rows(list) == 3);
        assertEquals(View.GONE, tab.findViewById(R.id.no_station_layout).getVisibility());
        assertEquals("湖滨一号站", text(list, 0, R.id.station_name));
        assertTrue(text(list, 0, R.id.distance_textView).matches("距离 \\d+m"));
        // The third station has no phone number, so its call icon is hidden.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.call_imageView).getVisibility());  // no phone
        click(row(list, 0).findViewById(R.id.contact_layout));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-86000001", call.getDataString());

        // Here no station is within the radius. The tab shows the notice and lists all four
        // stations, with distances given in kilometres to one decimal.
        setPosition(31.2304, 121.4737);   // far from every station
        pullToRefresh(list);
        idleUntil(() -> rows(list) == 4);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_station_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.other_station_textView).getVisibility());
        assertTrue(text(list, 0, R.id.distance_textView).matches("距离 \\d+\\.\\dkm"));

        setPosition(null, null);          // no position: other stations, no distance
        pullToRefresh(list);
        // An empty first distance shows that the position-less answer has arrived.
        idleUntil(() -> text(list, 0, R.id.distance_textView).isEmpty());
        assertEquals(4, rows(list));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_station_layout).getVisibility());
    }

    /** An answer without a body reaches the line tab as no routes, which leaves the list as it was. */
    @Test
    public void routeAnswerWithoutBodyIsHandedOnAsNoRoutes() {
        // The sentinel "none" tells a delivered null apart from no delivery. An array element can
        // be written from the anonymous class, while a local variable cannot.
        Object[] routes = {"none"};
        new RecommendLineImpl(new OnResponseListener() {
            @Override
            public void requestSuccess(Object data) {
                routes[0] = data;
            }

            @Override
            public void requestFailed(String failedMsg) {
                // The failure path must not be taken for an empty answer.
                throw new AssertionError(failedMsg);
            }
        }).onNext(null);
        assertNull(routes[0]);
    }

    /** A station row used again for a station that came without price and distance shows neither. */
    @Test
    public void reusedStationRowShowsNoStaleDistance() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NearbyStationAdapter adapter = new NearbyStationAdapter(main, R.layout.item_nearby_station);
        // Station A has a price and a distance; station B has neither.
        adapter.setStationList(NearbyStationInfoData.objectFromData("{\"stationListInfo\":[{\"stationName\":\"A\","
                + "\"unitPrice\":\"单价：0.10元/分钟\",\"distance\":\"距离 120m\"},{\"stationName\":\"B\"}]}").getStationListInfo());
        // Binding one holder to A and then to B mimics RecyclerView reusing a row. The second bind
        // must clear A's texts.
        BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.getView(R.id.distance_textView)).getText().toString());
        assertEquals("", ((TextView) row.getView(R.id.unit_price_textView)).getText().toString());
    }

    /** Main screen made again after only the line tab was shown: the nearby tab opens and lists. */
    @Test
    public void recreatedMainOpensTabNeverShown() {
        setPosition(30.2588, 120.1636);
        // recreate destroys and rebuilds the activity after only the line tab was shown, so the
        // nearby fragment has never been displayed before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        click(main, R.id.nearby_LinearLayout);
        Fragment nearby = main.getSupportFragmentManager().findFragmentByTag("1");
        assertFalse(nearby.isHidden());
        idleUntil(() -> rows(nearby.getView().findViewById(R.id.swipe_refresh_view)) == 3);
    }

    /** Tabs whose views are destroyed and made again: answers and an order event meanwhile, then their lists. */
    @Test
    public void tabsListAgainInTheirNewViews() throws Exception {
        setPosition(30.2588, 120.1636);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.nearby_LinearLayout);
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment[] tabs = {fragments.findFragmentByTag("0"), fragments.findFragmentByTag("1")};
        for (Fragment tab : tabs) {
            // Each refresh starts a request whose answer arrives after the view is gone.
            pullToRefresh(tab.getView().findViewById(R.id.swipe_refresh_view));   // its answer on the way
            // commitNow detaches at once, destroying the view before any answer is handled.
            fragments.beginTransaction().detach(tab).commitNow();
        }
        // A one-element array lets the lambda record the exception.
        Throwable[] crash = new Throwable[1];   // RxAndroid hands a failed delivery to the thread
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // The order event also arrives while both tab views are destroyed.
        ObservableManager.getInstance().notify("exist_order_need_finish");
        // This gives the pending answers and the event time to be delivered.
        idleFor(300);
        // The default handler is restored before asserting, so a failure does not leak into later
        // tests.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
        for (Fragment tab : tabs) {
            // attach builds a new view, and the tab must fill that view's list.
            fragments.beginTransaction().attach(tab).commitNow();
            idleUntil(() -> rows(tab.getView().findViewById(R.id.swipe_refresh_view)) == 3);
        }
    }

    private static void loadConfig() {
        // The argument is an empty string; the test only waits for the resulting config to be
        // cached.
        new ConfigImpl().getConfigDataFromServer("");
        idleUntil(() -> CacheManager.getInstance().getAppConfigData() != null);
    }

    /** The last known GPS position; null for none. */
    static void setPosition(Double lat, Double lng) {
        Location location = null;
        // lat alone decides whether a position is set, so lng must be non-null whenever lat is, or
        // unboxing it throws.
        if (lat != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lng);
        }
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static int rows(SwipePullRefreshRecyclerView list) {
        RecyclerView recycler = list.getRecyclerView();
        // Robolectric does not lay views out by itself. An exact 1080 by 5000 measure and layout
        // makes the RecyclerView create a child for each row that fits, and 5000 pixels is tall
        // enough for the four rows used here.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 5000);
        return recycler.getChildCount();
    }

    static View row(SwipePullRefreshRecyclerView list, int i) {
        // A layout is forced first, so child i reflects the latest bound data.
        rows(list);
        return list.getRecyclerView().getChildAt(i);
    }

    static String text(SwipePullRefreshRecyclerView list, int i, int id) {
        View row = row(list, i);
        // This returns null when row i does not exist yet, so idleUntil conditions written as
        // "literal".equals(text(...)) stay false instead of throwing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    static void pullToRefresh(SwipePullRefreshRecyclerView list) throws Exception {
        // mListener is a private field of the support SwipeRefreshLayout. Calling its onRefresh
        // directly triggers the refresh without the spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getSwipeRefreshLayout())).onRefresh();
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the stream even if reading fails. readAllBytes needs Java 9 or
        // later.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
