/*
 * Stand-in for the beacon SDK, which no registry serves: a beacon as the manager reports it.
 * A test or run builds it with setBeaconValue (e.g. UUID, Major, Minor, MAC, BatteryLevel) and
 * hands it to MinewBeaconManager.placeBeacons; an unset property reads as "".
 */
package com.minew.beacon;

import java.util.EnumMap;
import java.util.Map;

public class MinewBeacon {
    private Map<BeaconValueIndex, String> values = new EnumMap<>(BeaconValueIndex.class);

    public MinewBeacon setBeaconValue(BeaconValueIndex index, String value) {
        values.put(index, value);
        return this;
    }

    public MinewBeaconValue getBeaconValue(BeaconValueIndex index) {
        String value = values.get(index);
        return new MinewBeaconValue(value == null ? "" : value);
    }
}
