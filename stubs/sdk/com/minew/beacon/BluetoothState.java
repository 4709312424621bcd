/*
 * Stand-in for the beacon SDK, which no registry serves: the Bluetooth state type of the listener's
 * onUpdateState (never reported here; the app reads no value of it).
 */
package com.minew.beacon;

public enum BluetoothState {
}
