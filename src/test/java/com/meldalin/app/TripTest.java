/*
 * Robolectric tests of a running trip in OrderPayActivity, plus helpers the other test classes
 * call to reach that state. rent logs in, clears the beacons and starts a trip through
 * OpenLockImpl with a listener that stores any success and fails the test on any failure;
 * placeStationBeacon builds a Minew beacon from a seed station's beacon id in the server data. The
 * tests then run the view's minute poll and one-second beacon scan by advancing the main looper,
 * change state on the server (minutes, lock, stop) and check the titles, fees and refusals that
 * follow. Bike ids starting with "4" take the Bluetooth path, and 100002 the password path.
 */
package com.meldalin.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldalin.app.bluetooth.BeaconManager;
import com.meldalin.app.bluetooth.BlueToothLockManager;
import com.meldalin.app.bluetooth.BlueToothManager;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.listener.OnOpenLockListener;
import com.meldalin.app.mvp.model.OpenLockImpl;
import com.meldalin.app.mvp.view.activity.OrderPayActivity;
import com.meldalin.app.utils.ByteDataHelper;
import com.meldalin.standin.LockStandIn;
import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripTest extends AppTest {

    /** Logs the phone in and starts a trip on the bike through the app's own unlock model. */
    static void rent(String phone, String bikeId) {
        login(phone);
        // An empty beacon list means no station is in range when the trip starts, whatever an
        // earlier test placed.
        MinewBeaconManager.placeBeacons(Collections.emptyList());
        // Either success callback stores its answer here; every failure callback throws, so a
        // refusal fails the test.
        final Object[] answer = new Object[1];
        OpenLockImpl openLock = new OpenLockImpl(new OnOpenLockListener<Object>() {
            @Override
            public void openLockSuccess(Object data) {
                answer[0] = data;
            }

            @Override
            public void openLockFailed(String failedMsg) {
                throw new AssertionError(failedMsg);
            }

            @Override
            public void requestSuccess(Object o) {
                answer[0] = o;
            }

            @Override
            public void requestFailed(String message) {
                throw new AssertionError(message);
            }

            @Override
            public void loginAgain() {
                throw new AssertionError("login again");
            }
        });
        openLock.rentBikeByCode(bikeId);
        // The wait ends on the first success answer, whichever callback brings it.
        idleUntil(() -> answer[0] != null);
        // A Bluetooth bike needs a second request: the answer is reset so the wait below sees only
        // createOrder's answer, which must be the order info.
        if (bikeId.startsWith("4")) {
            // a Bluetooth bike's trip starts once the app reports its lock open
            answer[0] = null;
            openLock.createOrder(bikeId, "");
            idleUntil(() -> answer[0] instanceof OrderInfoData);
        }
    }

    /** Places the beacon of the seed station (its id "major-minor-mac") in range. */
    static void placeStationBeacon(String stationId) {
        // stationId is 1-based, so "2" reads index 1 of the stations; the first beacon id splits
        // into major, minor and mac, and the limit of 3 keeps any later dash inside the mac part.
        String[] id = server.data().getAsJsonArray("stations").get(Integer.parseInt(stationId) - 1)
                .getAsJsonObject().getAsJsonArray("beacons").get(0).getAsString().split("-", 3);
        // The beacon carries a fixed UUID, the station's major, minor and mac, and a battery level
        // of 90.
        MinewBeacon beacon = new MinewBeacon()
                .setBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID, "FDA50693-A4E2-4FB1-AFCF-C6EB07647825")
                .setBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major, id[0])
                .setBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor, id[1])
                .setBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_MAC, id[2])
                .setBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_BatteryLevel, "90");
        MinewBeaconManager.placeBeacons(Collections.singletonList(beacon));
    }

    /**
     * Reads a TextView's text as a String; TripPayTest imports this helper.
     */
    static String text(OrderPayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void passwordBikeRidesAndFinishesAtStation() {
        rent("13900001020", "100002");
        OrderPayActivity trip = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        // The trip is shown once the password for bike 100002 appears.
        idleUntil(() -> text(trip, R.id.password_textView).equals("1397"));
        assertEquals("行程中", text(trip, R.id.title_textView));
        assertEquals("车辆编号：100002", text(trip, R.id.bike_number_textView));
        // Price 0.10 per minute, fee 0.00 at the start, and no temporary-stop bar.
        assertEquals("租车单价：0.10元/分钟", text(trip, R.id.price_textView));
        assertEquals("当前费用：0.00元", text(trip, R.id.rent_money_textView));
        assertEquals(View.GONE, trip.findViewById(R.id.temporary_stop_linearLayout).getVisibility());

        // the minute's poll brings the fee of the time ridden
        server.advanceMinutes(5);
        // Advancing the looper 60 seconds runs the view's minute poll, which brings 5 × 0.10 =
        // 0.50.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        idleUntil(() -> text(trip, R.id.rent_money_textView).equals("当前费用：0.50元"));
        assertEquals("租车时长：5分钟", text(trip, R.id.bike_time_textView));

        ((TextView) trip.findViewById(R.id.password_textView)).setText("");
        click(trip, R.id.get_password_button);
        idleUntil(() -> text(trip, R.id.password_textView).equals("1397"));

        // no beacon in range: the server refuses the return
        click(trip, R.id.finish_button);
        // rent cleared the beacons, so no station is in range and the server refuses.
        idleUntil(() -> "请在还车站点还车".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the riding layout stays visible.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.trip_on_layout).getVisibility());

        // the beacon scan of the riding view reports the station within a second
        placeStationBeacon("2");
        // One second of looper time lets the beacon scan find station 2 before the finish click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(trip, R.id.finish_button);
        idleUntil(() -> text(trip, R.id.title_textView).equals("待支付"));
        // No minutes were added since the poll, so the fee to pay is still 0.50.
        assertEquals("0.50元", text(trip, R.id.money_textView));
        assertEquals(View.GONE, trip.findViewById(R.id.trip_on_layout).getVisibility());
    }

    @Test
    public void lockedBikeShowsTemporaryStopAfterNextPoll() {
        rent("13900001025", "100002");
        OrderPayActivity trip = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        idleUntil(() -> text(trip, R.id.password_textView).equals("1397"));
        // The server reports the bike locked; the view learns of it only at its next 60-second
        // poll.
        server.setBikeLocked("100002", true);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        idleUntil(() -> trip.findViewById(R.id.temporary_stop_linearLayout).getVisibility() == View.VISIBLE);
        assertEquals("临时停车中，计费继续", text(trip, R.id.temp_desc_textView));

        // the bike is returned, so it is free for the other trips
        placeStationBeacon("2");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(trip, R.id.finish_button);
        idleUntil(() -> text(trip, R.id.title_textView).equals("待支付"));
    }

    /** A device without Bluetooth: the riding view's beacon scan starts none, and the trip is shown. */
    @Test
    public void passwordTripOnDeviceWithoutBluetooth() {
        // The adapter is marked unsupported before initAdapter runs; the finally block restores
        // support and runs initAdapter again so later tests get a working adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BeaconManager.getInstance().initAdapter(RuntimeEnvironment.getApplication());   // as the app's start does
        try {
            rent("13900001026", "100002");
            OrderPayActivity trip = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
            idleUntil(() -> text(trip, R.id.password_textView).equals("1397"));
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
            BeaconManager.getInstance().initAdapter(RuntimeEnvironment.getApplication());
            // This test never returns the bike, so the cached trip is ended here.
            UnlockTest.endCachedTrip();
        }
    }

    /** The password asked again with the server out of reach: the dialog closes and the rider is told. */
    @Test
    public void failedPasswordQueryClosesDialogWithMessage() {
        rent("13900001027", "100002");
        OrderPayActivity trip = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        idleUntil(() -> text(trip, R.id.password_textView).equals("1397"));
        server.stop();
        server = null;   // the next test starts a new one, with the bike free
        // The dialog must be open at once after the click, before any idling, and closed once the
        // failure toast shows.
        trip.findViewById(R.id.get_password_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> "网络中断，请检查您的网络状态".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bluetoothBikeReturnsWhenItsLockCloses() {
        // no lock connection left over from an earlier screen
        BlueToothLockManager.getInstance().closeBlueToothConnect();
        BlueToothManager.getInstance().exitBlueToothConnect();
        BlueToothManager.getInstance().getTargetDevice().clear();
        rent("13900001021", "400002");
        // Index 3 is the fourth seed bike, bike 400002; its mac and key configure the lock, which
        // reports battery 76.
        JsonObject bike = server.data().getAsJsonArray("bikes").get(3).getAsJsonObject();
        LockStandIn lock = new LockStandIn(bike.get("macAddress").getAsString(),
                ByteDataHelper.convertStringToByteArray(bike.get("secretKey").getAsString(), false), 76);
        OrderPayActivity trip = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        idleUntil(() -> text(trip, R.id.title_textView).equals("行程中"));
        // A Bluetooth bike shows no password.
        assertEquals(View.GONE, trip.findViewById(R.id.password_layout).getVisibility());

        // the riding view connects the lock and reads its battery once a second
        for (int i = 0; i < 3; i++) {
            lock.serve();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        lock.serve();
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getRemoteDevice(bike.get("macAddress").getAsString())).getBluetoothGatts();
        // The newest GATT of the bike's device must be connected.
        assertTrue(shadowOf(gatts.get(gatts.size() - 1)).isConnected());
        assertEquals(0, lock.opens());   // connected for the battery only: the lock is not opened

        // closed with no beacon in range: the return is refused
        assertTrue(lock.reportClosed());
        idleUntil(() -> "请在还车站点还车".equals(ShadowToast.getTextOfLatestToast()));
        lock.serve();

        // Station 3 this time; the return must be logged at station 3 with 0 minutes, fee 0.00 and
        // battery 76.
        placeStationBeacon("3");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        lock.serve();
        assertTrue(lock.reportClosed());
        idleUntil(() -> text(trip, R.id.title_textView).equals("待支付"));
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("RETURN trip ") && l.endsWith("bike 400002 at station 3, 0 min, fee 0.00, battery 76")));
    }
}
