/*
 * Stand-in for the beacon SDK, which no registry serves: a device stand-in.
 * There is no radio: the beacons "in range" are the ones a run or a test places with
 * placeBeacons(list). While scanning, the listener's onRangeBeacons gets them on the main looper
 * at once and then once a second until stopScan.
 */
package com.minew.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MinewBeaconManager {
    private static final long RANGE_INTERVAL = 1000;

    private static MinewBeaconManager instance;
    private static final List<MinewBeacon> placedBeacons = new ArrayList<>();

    private MinewBeaconManagerListener listener;
    private Handler handler;

    private final Runnable rangeRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onRangeBeacons(new ArrayList<>(placedBeacons));
            }
            // The listener may have stopped the scan.
            if (handler != null) {
                handler.postDelayed(this, RANGE_INTERVAL);
            }
        }
    };

    private MinewBeaconManager() {
    }

    public static synchronized MinewBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new MinewBeaconManager();
        }
        return instance;
    }

    /**
     * For a run or a test: the beacons the scan finds from now on (an empty list = none in range).
     */
    public static void placeBeacons(List<MinewBeacon> beacons) {
        placedBeacons.clear();
        placedBeacons.addAll(beacons);
    }

    public void setDeviceManagerDelegateListener(MinewBeaconManagerListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        stopScan();
        handler = new Handler(Looper.getMainLooper());
        handler.post(rangeRunnable);
    }

    public void stopScan() {
        if (handler != null) {
            handler.removeCallbacks(rangeRunnable);
            handler = null;
        }
    }
}
