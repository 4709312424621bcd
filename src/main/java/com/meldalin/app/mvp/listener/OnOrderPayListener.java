/*
 * Callbacks for pay, return and finish requests; finishTripFailed carries the server code, which
 * is empty when the request itself errored.
 */
package com.meldalin.app.mvp.listener;

import com.meldalin.app.mvp.bean.OrderInfoData;

public interface OnOrderPayListener<T> extends OnTokenResponseListener<T> {
    void returnBikeSuccess(OrderInfoData orderInfoData);
    void getPassWordFailed(String failedMsg);
    void returnBikeFailed(String failedMsg);
    void finishTripFailed(String failCode,String failedMsg);
}
