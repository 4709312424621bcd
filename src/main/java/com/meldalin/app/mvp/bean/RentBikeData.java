/*
 * Gson-mapped result that bundles a bike type string with nested Bluetooth, order and two
 * authorization objects. One `fromJson` call fills them all, and any key missing from the JSON
 * leaves its field null, so each getter may return null. The two authorization objects have
 * identical fields but come from separate keys.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RentBikeData {

    @SerializedName("bikeType")
    private String bikeType;
    @SerializedName("blueTooth")
    private BlueToothInfoBean blueTooth;
    @SerializedName("orderInfo")
    private OrderInfoBean orderInfo;

    /**
     * Read from "cooperateAuthInfo" into its own type, distinct from the `AuthInfoBean` read from
     * "authInfo", even though both hold the same three fields.
     */
    @SerializedName("cooperateAuthInfo")
    private CooperateAuthInfo cooperateAuthInfo;

    @SerializedName("authInfo")
    private AuthInfoBean authInfo;

    public static RentBikeData objectFromData (String str) {

        // Nested beans are built in the same pass. Empty input returns null and malformed JSON
        // throws JsonSyntaxException.
        return new Gson().fromJson(str, RentBikeData.class);
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public BlueToothInfoBean getBlueTooth() {
        return blueTooth;
    }

    public void setBlueTooth(BlueToothInfoBean blueTooth) {
        this.blueTooth = blueTooth;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public CooperateAuthInfo getCooperateAuthInfo() {
        return cooperateAuthInfo;
    }

    public void setCooperateAuthInfo(CooperateAuthInfo cooperateAuthInfo) {
        this.cooperateAuthInfo = cooperateAuthInfo;
    }

    public AuthInfoBean getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfoBean authInfo) {
        this.authInfo = authInfo;
    }

}
