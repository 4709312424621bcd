/*
 * Sends the three trip-ending requests (payment, bike return and trip finish) and reports all of
 * them to one OnOrderPayListener. Payment uses the generic requestSuccess and requestFailed.
 * Return and finish both report success through returnBikeSuccess with the server's order info,
 * but they fail through returnBikeFailed and finishTripFailed respectively. Only finishing a trip
 * saves the returned order as the current order in the cache before the listener is told. Each
 * flow calls loginAgain on server code "201".
 */
package com.meldalin.app.mvp.model;

import android.text.TextUtils;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.listener.OnOrderPayListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class OrderPayImpl {
    private OnOrderPayListener onOrderPayListener;

    public OrderPayImpl(OnOrderPayListener onOrderPayListener) {
        this.onOrderPayListener = onOrderPayListener;
    }


    /**
     * Trip id, pay way and amount pass through as strings, and the server's payment result goes to
     * requestSuccess unchanged.
     */
    public Subscription orderPay(String tripId, String payWay, String amount) {
        HashMap<String, String> baseParams = new HashMap();
        baseParams.put("tripId", tripId);
        baseParams.put("payWay", payWay);
        baseParams.put("amount", amount);
        return NetworkRequestManager.getInstance().orderPay(baseParams, new ResponseCallback<PaymentResultData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(String e) {
                if (onOrderPayListener != null) {
                    onOrderPayListener.requestFailed(e);
                }
            }

            @Override
            public void onNext(PaymentResultData paymentResultData) {
                onOrderPayListener.requestSuccess(paymentResultData);
            }

            @Override
            public void onFailed(String code, String message) {
                if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                    onOrderPayListener.loginAgain();
                } else {
                    onOrderPayListener.requestFailed(message);
                }
            }
        });
    }



    /**
     * The restoreTenantId argument is sent under the plural key restoreTenantIds, as in finishTrip
     * and OpenLockImpl.createOrder.
     */
    public Subscription returnBike(String tripId, String electric, String restoreTenantId) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("tripId", tripId);
        baseParam.put("electric", electric);
        baseParam.put("restoreTenantIds", restoreTenantId);
        return NetworkRequestManager.getInstance().returnBike(baseParam, new ResponseCallback<OrderInfoData>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            // Transport errors and failures other than "201" both go to returnBikeFailed, so the
            // callback alone does not tell them apart.
            @Override
            public void onError(String e) {
                if (onOrderPayListener != null) {
                    onOrderPayListener.returnBikeFailed(e);
                }
            }

            @Override
            public void onNext(OrderInfoData orderInfoData) {
                if (onOrderPayListener != null) {
                    onOrderPayListener.returnBikeSuccess(orderInfoData);
                }
            }

            @Override
            public void onFailed(String code, String message) {
                if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                    onOrderPayListener.loginAgain();
                } else {
                    onOrderPayListener.returnBikeFailed(message);
                }
            }
        });
    }

    public Subscription finishTrip(String tripId, String restoreTenantId) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("tripId", tripId);
        baseParam.put("restoreTenantIds", restoreTenantId);
        return NetworkRequestManager.getInstance().finishTrip(baseParam, new ResponseCallback<OrderInfoData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            // A transport error carries no server code, so failCode is passed as the empty string
            // here, while server failures pass their own code.
            @Override
            public void onError(String e) {
                if (onOrderPayListener != null) {
                    onOrderPayListener.finishTripFailed("",e);
                }
            }

            @Override
            public void onNext(OrderInfoData orderInfoData) {
                // The order is saved as the current order before the listener runs, so
                // returnBikeSuccess can read the updated cache; returnBike does not write the
                // cache.
                CacheManager.getInstance().saveCurrentOrderInfo(orderInfoData);
                if (onOrderPayListener != null) {
                    onOrderPayListener.returnBikeSuccess(orderInfoData);
                }
            }

            @Override
            public void onFailed(String code, String message) {
                if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                    onOrderPayListener.loginAgain();
                } else {
                    // Unlike returnBike, this forwards the server code, so the listener can react
                    // to each code and not only to the message.
                    onOrderPayListener.finishTripFailed(code,message);
                }
            }
        });
    }
}
