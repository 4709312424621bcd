/*
 * Stand-in for the beacon SDK, which no registry serves: the scan listener.
 */
package com.minew.beacon;

import java.util.List;

public interface MinewBeaconManagerListener {
    void onAppearBeacons(List<MinewBeacon> list);

    void onDisappearBeacons(List<MinewBeacon> list);

    void onRangeBeacons(List<MinewBeacon> list);

    void onUpdateState(BluetoothState bluetoothState);
}
