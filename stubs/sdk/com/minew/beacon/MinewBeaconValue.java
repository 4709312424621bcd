/*
 * Stand-in for the beacon SDK, which no registry serves: one property value of a beacon.
 */
package com.minew.beacon;

public class MinewBeaconValue {
    private String stringValue;

    MinewBeaconValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}
