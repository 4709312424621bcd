/*
 * Queries the result of a ZhiMa authorisation, with this object as the callback. onNext hands the
 * whole ZhiMaResultData to the listener unchanged. onError and onFailed pass only a message.
 * Nothing is cached, and every listener call is skipped when the listener is null.
 */
package com.meldalin.app.mvp.model;

import com.meldalin.app.mvp.bean.ZhiMaResultData;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class ZhiMaAuthResultImpl implements ResponseCallback<ZhiMaResultData> {

    private OnResponseListener onResponseListener;

    public ZhiMaAuthResultImpl(OnResponseListener onResponseListener) {

        this.onResponseListener = onResponseListener;
    }

    public Subscription queryZhiMaResult() {
        // An empty map is sent, not null, so the request carries no query values.
        HashMap<String, String> baseParam = new HashMap<>();
        return NetworkRequestManager.getInstance().queryZhiMaResult(baseParam, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(String e) {
        if (onResponseListener != null) {
            onResponseListener.requestFailed(e);
        }
    }

    @Override
    public void onNext(ZhiMaResultData zhiMaResultData) {
        if (onResponseListener != null) {
            onResponseListener.requestSuccess(zhiMaResultData);
        }
    }

    @Override
    public void onFailed(String code, String message) {
        if (onResponseListener != null) {
            onResponseListener.requestFailed(message);
        }
    }
}
