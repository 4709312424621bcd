/*
 * Fetches the detail of one trip by id and passes it to a token-aware listener. The instance is
 * its own callback, so all requests from it share that listener. Successful data goes to
 * requestSuccess. A failure code of "201" calls loginAgain, while other failures and transport
 * errors call requestFailed.
 */
package com.meldalin.app.mvp.model;

import android.text.TextUtils;

import com.meldalin.app.mvp.bean.OrderDetailData;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class OrderDetailImpl implements ResponseCallback<OrderDetailData> {
    private OnTokenResponseListener onTokenResponseListener;

    public OrderDetailImpl(OnTokenResponseListener onTokenResponseListener) {
        this.onTokenResponseListener = onTokenResponseListener;
    }

    /**
     * The order id is sent to the server under the key tripId.
     */
    public Subscription getOrderDetail(String orderId) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("tripId", orderId);
        return NetworkRequestManager.getInstance().getTripDetail(baseParam, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(String e) {
        if (onTokenResponseListener != null) {
            onTokenResponseListener.requestFailed(e);
        }
    }

    @Override
    public void onNext(OrderDetailData orderDetailData) {
        if (onTokenResponseListener != null) {
            onTokenResponseListener.requestSuccess(orderDetailData);
        }
    }

    @Override
    public void onFailed(String code, String message) {
        // A null or empty code skips the equals check and goes to requestFailed with the message.
        if (!TextUtils.isEmpty(code)&&code.equals("201")) {
            onTokenResponseListener.loginAgain();
        } else {
            onTokenResponseListener.requestFailed(message);
        }
    }
}
