/*
 * Gson-mapped pair that nests an `OrderInfoBean` under "orderInfo" and a `BlueToothInfoBean` under
 * "blueToothInfo". Each is filled by the same `fromJson` call and stays null when its key is
 * missing.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OrderInfoData {

    @SerializedName("orderInfo")
    private OrderInfoBean orderInfo;
    @SerializedName("blueToothInfo")
    private BlueToothInfoBean blueToothInfo;

    public static OrderInfoData objectFromData(String str) {

        return new Gson().fromJson(str, OrderInfoData.class);
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoBean orderInfo) {
        this.orderInfo = orderInfo;
    }

    public BlueToothInfoBean getBlueToothInfo() {
        return blueToothInfo;
    }

    public void setBlueToothInfo(BlueToothInfoBean blueToothInfo) {
        this.blueToothInfo = blueToothInfo;
    }

}
