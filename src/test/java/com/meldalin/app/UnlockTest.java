/*
 * Robolectric tests of OpenLockActivity from a bike number to the next screen: a password bike, a
 * Bluetooth bike whose lock is served in the test, an opened lock whose trip is refused, and an
 * unknown bike or an unauthenticated rider. Before each test the package manager reports BLE;
 * after each one the Bluetooth connection is closed, beacons are cleared and any cached trip is
 * returned and paid through endCachedTrip, so the next test finds rider and bike free. unlock
 * opens the screen with the bike number extra, and assertStarted takes the next intent a screen
 * started.
 */
package com.meldalin.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.meldalin.app.bluetooth.BlueToothManager;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.view.activity.AuthActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.OpenLockActivity;
import com.meldalin.app.mvp.view.activity.OrderPayActivity;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;
import com.meldalin.standin.LockStandIn;
import com.minew.beacon.MinewBeaconManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.function.Function;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unlock screen from the bike number to the trip screen. */
public class UnlockTest extends AppTest {

    @Before
    public void hasBluetoothLe() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void leaveNoTrip() {
        // The connection is closed and the beacons cleared before the cached trip is ended.
        BlueToothManager.getInstance().exitBlueToothConnect();
        MinewBeaconManager.placeBeacons(Collections.emptyList());
        endCachedTrip();
    }

    @Test
    public void passwordBikeStartsTripAndOpensTripScreen() {
        login("13900000001");
        OpenLockActivity unlock = unlock("100001");
        idleUntil(unlock::isFinishing);
        assertEquals("租车成功", ShadowToast.getTextOfLatestToast());
        assertStarted(OrderPayActivity.class, unlock);
        // The cached trip carries the bike's password.
        assertEquals("2580", CacheManager.getInstance().getCurrentOrderInfo().getOrderInfo().getPassword());
    }

    @Test
    public void bluetoothBikeOpensLockThenStartsTripAtBeaconStation() {
        login("13900001011");
        TripTest.placeStationBeacon("2");
        // The lock exists before the screen opens, so it can answer the screen's first requests.
        LockStandIn lock = lock400001();
        OpenLockActivity unlock = unlock("400001");
        // The lock is served inside the wait condition, so each poll answers its pending requests
        // until the screen finishes.
        idleUntil(() -> {
            lock.serve();
            return unlock.isFinishing();
        });
        assertStarted(OrderPayActivity.class, unlock);
        // Station 2's beacon was placed before unlocking, so the trip starts at station 2.
        assertTrue(server.log().stream().anyMatch(l -> l.matches("TRIP \\d+ started: bike 400001 by 13900001011 at station 2")));
    }

    @Test
    public void openedLockWhoseTripIsRefusedThriceGivesUp() {
        login("13900001012");
        LockStandIn lock = lock400001();
        OpenLockActivity unlock = unlock("400001");
        // The lock is not served until the screen shows its opening message.
        idleUntil(() -> "正在开锁中，请稍候".equals(text(unlock)));
        // meanwhile the rider has taken a password bike: notify/openSuccess answers "存在行程未完成"
        idleUntil(unlock("100001")::isFinishing);
        // Intents started so far are dropped, so assertStarted reads only what follows the
        // refusal.
        shadowOf(unlock).clearNextStartedActivities();
        // Serving the lock opens it; the server then refuses the trip until the screen gives up
        // with the failure toast.
        idleUntil(() -> {
            lock.serve();
            return "订单创建失败".equals(ShadowToast.getTextOfLatestToast());
        });
        // Giving up leads to MainActivity, finishes the screen and hides the load tag.
        assertStarted(MainActivity.class, unlock);
        assertTrue(unlock.isFinishing());
        assertEquals(View.GONE, unlock.findViewById(R.id.load_tag_textView).getVisibility());
    }

    @Test
    public void unknownBikeShowsMessageAndUnauthenticatedRiderGoesToAuth() {
        login("13730000001");
        OpenLockActivity unlock = unlock("999999");
        idleUntil(() -> "车辆不存在，请核对车辆编号".equals(text(unlock)));
        assertEquals("车辆不存在，请核对车辆编号", ShadowToast.getTextOfLatestToast());
        // An unknown bike starts no screen.
        assertNull(shadowOf(unlock).getNextStartedActivity());

        OpenLockActivity notAuthed = unlock("100001");
        idleUntil(notAuthed::isFinishing);
        assertStarted(AuthActivity.class, notAuthed);
    }

    static OpenLockActivity unlock(String bikeNumber) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenLockActivity.class).putExtra("bike_number", bikeNumber);
        return Robolectric.buildActivity(OpenLockActivity.class, intent).setup().get();
    }

    /** Returns the cached trip at station 1 and pays its zero fee, so the rider and the bike are free again. */
    static void endCachedTrip() {
        // With no cached trip there is nothing to end, so it returns at once.
        if (CacheManager.getInstance().getCurrentOrderInfo() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("tripId", CacheManager.getInstance().getCurrentOrderInfo().getOrderInfo().getTripId());
        // The return names station 1's beacon in major-minor-mac form.
        params.put("restoreTenantIds", "10001-1-AC:23:3F:00:00:01");
        await(callback -> NetworkRequestManager.getInstance().finishTrip(params, callback));
        // The same map, with the pay way and a zero amount added, pays the trip just returned.
        params.put("payWay", "200");
        params.put("amount", "0.00");
        await(callback -> NetworkRequestManager.getInstance().orderPay(params, callback));
        // The cache is cleared so the app sees no trip.
        CacheManager.getInstance().saveCurrentOrderInfo(null);
    }

    /**
     * Runs one request with a callback that marks it done on onNext and fails the test on any
     * error, then waits; a request that completes without onNext keeps the wait going.
     */
    private static void await(Function<ResponseCallback<Object>, Subscription> request) {
        boolean[] done = new boolean[1];
        request.apply(new ResponseCallback<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }

            @Override
            public void onFailed(String errorCode, String msg) {
                throw new AssertionError(msg);
            }

            @Override
            public void onNext(Object body) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
    }

    private static void assertStarted(Class<?> screen, Activity from) {
        // getNextStartedActivity takes the intent, so each call checks the next one; with none
        // started it throws.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(OpenLockActivity unlock) {
        return ((TextView) unlock.findViewById(R.id.open_tag_textView)).getText().toString();
    }

    /** Bike 400001's lock (mac and AES key as in server-data.json). */
    private static LockStandIn lock400001() {
        // Each decimal entry is parsed and narrowed to a byte, giving a 16-byte key.
        String[] parts = "58,96,67,42,92,1,33,31,41,30,15,78,12,19,40,37".split(",");
        byte[] key = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) key[i] = (byte) Integer.parseInt(parts[i]);
        return new LockStandIn("AC:23:3F:10:00:01", key, 90);
    }
}
