/*
 * Requests an unfinished order with an empty parameter map and reports only orders in one of two
 * status values. A matching order is saved as the current order in the cache and then passed to
 * requestOrderSuccess. Failures go to requestOrderException, or to loginAgain for server code
 * "201".
 */
package com.meldalin.app.mvp.model;

import android.text.TextUtils;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.listener.OnOrderQueryListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class QueryOrderImpl {
    private OnOrderQueryListener onOrderQueryListener;
    public QueryOrderImpl(OnOrderQueryListener onOrderQueryListener){
        this.onOrderQueryListener=onOrderQueryListener;
    }
    public Subscription getUnfinishOrder() {
        HashMap<String, String> baseParam = new HashMap<>();
        return NetworkRequestManager.getInstance().getUnfinishOrder(baseParam, new ResponseCallback<OrderInfoData>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(String e) {
                if (onOrderQueryListener != null) {
                    onOrderQueryListener.requestOrderException(e);
                }
            }

            @Override
            public void onNext(OrderInfoData orderInfoData) {
                // An order is kept only when its status is exactly "100" or "200". For any other
                // status, a null result or missing order info, nothing is cached and the listener
                // gets no call at all, neither success nor exception.
                if (orderInfoData != null&&orderInfoData.getOrderInfo()!=null&&(orderInfoData.getOrderInfo().getStatus().equals("100")||
                        orderInfoData.getOrderInfo().getStatus().equals("200") )) {
                    CacheManager.getInstance().saveCurrentOrderInfo(orderInfoData);
                    if (onOrderQueryListener != null) {
                        onOrderQueryListener.requestOrderSuccess(orderInfoData);
                    }
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // A null or empty code skips the equals check and is reported through
                // requestOrderException with the message.
                if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                    onOrderQueryListener.loginAgain();
                } else {
                    onOrderQueryListener.requestOrderException(message);
                }
            }
        });
    }

}
