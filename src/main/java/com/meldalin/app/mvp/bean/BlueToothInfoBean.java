package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Bluetooth lock of a bike. secretKey is 16 comma-separated decimal bytes (the AES key), password
 * is hex text, two characters a byte (e.g. "303030303030"); see ByteDataHelper.
 */
public class BlueToothInfoBean {

    @SerializedName("macAddress")
    private String macAddress;
    @SerializedName("secretKey")
    private String secretKey;
    @SerializedName("password")
    private String password;

    public static BlueToothInfoBean objectFromData(String str) {

        return new Gson().fromJson(str, BlueToothInfoBean.class);
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
