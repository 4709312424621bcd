/*
 * Mutable holder for the chosen device, its address, last RSSI and name; clear() resets RSSI to 0
 * and the rest to null.
 */
package com.meldalin.app.bluetooth;

import android.bluetooth.BluetoothDevice;

public class TargetBlueToothDevice {
    
    public BluetoothDevice device;
    public String macAddress;
    public Integer rssi = 0;
    public String name;
    
    public TargetBlueToothDevice(){}

    public void clear(){
        device = null;
        macAddress = null;
        rssi = 0;
        name = null;
    }
}
