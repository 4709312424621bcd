/*
 * Logs the user out with NetworkRequestManager, using this object as a raw ResponseCallback. On
 * success, onNext clears the cached user info and current order and re-initialises
 * RetrofitApiManager. Only after that is the raw response object passed to the listener. Errors
 * and failures forward just a message.
 */
package com.meldalin.app.mvp.model;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;
import com.meldalin.app.network.RetrofitApiManager;

import rx.Subscription;

public class UserLoginOutImpl implements ResponseCallback {

    private OnResponseListener onResponseListener;

    public UserLoginOutImpl(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    public Subscription userLoginOut() {
        // No parameters are sent; null is passed in place of a map.
        return NetworkRequestManager.getInstance().userLoginOut(null, this);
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
    public void onNext(Object o) {
        // The local session state is cleared only after the server answers with success. On error,
        // the cache is left as it was.
        CacheManager.getInstance().clearUserInfoData();
        CacheManager.getInstance().saveCurrentOrderInfo(null);
        RetrofitApiManager.getInstance().init();
        if (onResponseListener != null) {
            onResponseListener.requestSuccess(o);
        }
    }

    @Override
    public void onFailed(String code, String message) {
        if (onResponseListener != null) {
            onResponseListener.requestFailed(message);
        }
    }
}
