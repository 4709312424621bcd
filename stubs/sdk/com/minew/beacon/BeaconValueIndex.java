/*
 * Stand-in for the beacon SDK, which no registry serves: the beacon properties the app reads.
 */
package com.minew.beacon;

public enum BeaconValueIndex {
    MinewBeaconValueIndex_UUID,
    MinewBeaconValueIndex_Major,
    MinewBeaconValueIndex_Minor,
    MinewBeaconValueIndex_MAC,
    MinewBeaconValueIndex_BatteryLevel
}
