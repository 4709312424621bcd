/*
 * Gson-mapped record of one order, with every field a string as received. The `...Str` getters
 * prefix a fixed label to the raw value. `isStopBike` and `getOrderDesc` turn the lock flag and
 * status code into a boolean and display text. A null field in the labelled getters appears as the
 * text "null", because Java string concatenation writes null that way.
 */
package com.meldalin.app.mvp.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OrderInfoBean {

    @SerializedName("status")
    private String status;
    @SerializedName("tripId")
    private String tripId;
    @SerializedName("bikeId")
    private String bikeId;
    @SerializedName("totalTime")
    private String totalTime;
    @SerializedName("actualFee")
    private String actualFee;
    @SerializedName("bikeType")
    private String bikeType;
    @SerializedName("unitPrice")
    private String unitPrice;
    @SerializedName("password")
    private String password;
    @SerializedName("originalPrice")
    private String originalPrice;
    @SerializedName("tempDesc")
    private String tempDesc;
    @SerializedName("isLock")
    private String isLock;
    @SerializedName("coverFeeTips")
    private String coverFeeTips;

    public static OrderInfoBean objectFromData(String str) {

        return new Gson().fromJson(str, OrderInfoBean.class);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getBikeId() {
        return bikeId;
    }

    public String getBikeIdStr() {
        // Labels the raw id, e.g. `bikeId` "12345" gives "车辆编号：12345".
        return "车辆编号："+bikeId;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public String getTotalTimeStr() {
        return "租车时长："+totalTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getActualFeeStr() {
        // Appends the "元" unit after the value, e.g. `actualFee` "3.5" gives "当前费用：3.5元".
        return "当前费用："+actualFee+"元";
    }

    public String getActualFee() {
        return actualFee;
    }

    public void setActualFee(String actualFee) {
        this.actualFee = actualFee;
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getUnitPriceStr() {
        // Unlike the fee getter, no unit is appended, so `unitPrice` is shown with whatever text
        // it already has.
        return "租车单价："+unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getTempDesc() {
        return tempDesc;
    }

    public void setTempDesc(String tempDesc) {
        this.tempDesc = tempDesc;
    }

    public String getIsLock() {
        return isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }

    public String getCoverFeeTips() {
        return coverFeeTips;
    }

    public void setCoverFeeTips(String coverFeeTips) {
        this.coverFeeTips = coverFeeTips;
    }

    public boolean isStopBike() {
        // True only for exact "1". The emptiness check keeps `equals` off a null `isLock`.
        return !TextUtils.isEmpty(isLock) && isLock.equals("1");
    }

    public String getOrderDesc () {
        String orderDesc = "";
        // A null `status` makes the String switch throw NullPointerException. Any code other than
        // "100" or "200" leaves the empty description.
        switch (status) {
            case "100":
                orderDesc = "你正在租车中";
                break;

            case "200":
                orderDesc = "你有待支付订单";
                break;

        }
        return orderDesc;
    }
}
