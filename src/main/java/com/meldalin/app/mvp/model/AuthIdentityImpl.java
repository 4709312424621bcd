/*
 * Submits a real name and an identity card number, then reports the outcome to a token-aware
 * listener. The class is its own response callback, so one instance serves every submitAuthInfo
 * call and routes each reply to the same listener. Success forwards the parsed result, and
 * transport errors and server failures become requestFailed, except that a failure code of "201"
 * calls loginAgain instead.
 */
package com.meldalin.app.mvp.model;

import android.text.TextUtils;

import com.meldalin.app.mvp.bean.AuthResultData;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class AuthIdentityImpl implements ResponseCallback<AuthResultData> {
    private OnTokenResponseListener onResponseListener;

    public AuthIdentityImpl(OnTokenResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }

    public Subscription submitAuthInfo(String name, String cardId) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("realName", name);
        baseParam.put("identityCard", cardId);
        return NetworkRequestManager.getInstance().submitAuth(baseParam, this);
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
    public void onNext(AuthResultData authResultData) {
        if (onResponseListener != null) {
            onResponseListener.requestSuccess(authResultData);
        }
    }

    /**
     * TextUtils.isEmpty runs before the equals call, so a null or empty code falls through to
     * requestFailed with the message.
     */
    @Override
    public void onFailed(String code, String message) {
        if (onResponseListener != null) {
            if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                onResponseListener.loginAgain();
            } else {
                onResponseListener.requestFailed(message);
            }
        }
    }
}
