/*
 * Runs the two network steps of phone login. sendValidCode asks for a verification code and
 * reports to OnSendCodeListener. userLogin exchanges the phone number and code for user info and
 * reports to OnResponseListener. Each call builds an anonymous ResponseCallback, hands it to
 * NetworkRequestManager and returns its Subscription. On a successful login, the user info is
 * cached and RetrofitApiManager is re-initialised before the listener is told.
 */
package com.meldalin.app.mvp.model;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.listener.OnSendCodeListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;
import com.meldalin.app.network.RetrofitApiManager;

import java.util.HashMap;

import rx.Subscription;

public class UserLoginImpl {
    private OnSendCodeListener onSendCodeListener;
    private OnResponseListener onResponseListener;

    /**
     * Builds an instance that only reports on code sending; onResponseListener stays null.
     * userLogin calls that listener without a null check, so it needs the two-argument
     * constructor.
     */
    public UserLoginImpl(OnSendCodeListener onSendCodeListener) {
        this.onSendCodeListener = onSendCodeListener;
    }

    public UserLoginImpl(OnSendCodeListener onSendCodeListener, OnResponseListener onResponseListener) {
        this.onSendCodeListener = onSendCodeListener;
        this.onResponseListener = onResponseListener;
    }

    /**
     * 发送验证码
     *
     * @param phoneNumber
     */
    public Subscription sendValidCode(final String phoneNumber) {
        HashMap<String, String> baseParam = new HashMap<>();
        // The number goes under "phoneNumber" here, while userLogin sends it under "account".
        baseParam.put("phoneNumber", phoneNumber);

        return NetworkRequestManager.getInstance().sendValidCode(baseParam, new ResponseCallback<Void>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(String e) {
                if (onSendCodeListener != null) {
                    onSendCodeListener.sendValidCodeFailed(e);
                }
            }

            @Override
            public void onNext(Void aVoid) {
                if (onSendCodeListener != null) {
                    onSendCodeListener.sentValidCodeSuccess();
                }
            }

            @Override
            public void onFailed(String code, String message) {
                if (onSendCodeListener != null) {
                    onSendCodeListener.sendValidCodeFailed(message);
                }
            }
        });

    }


    /**
     * 用户登录
     *
     * @param phoneNumber
     * @param code
     */
    public Subscription userLogin(String phoneNumber, String code) {
        HashMap<String, String> baseParam = new HashMap<>();
        // The server receives the phone number as "account" together with the verification code.
        baseParam.put("account", phoneNumber);
        baseParam.put("code", code);

        return NetworkRequestManager.getInstance().userLogin(baseParam, new ResponseCallback<UserInfoData>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(String e) {
                onResponseListener.requestFailed(e);
            }

            @Override
            public void onNext(UserInfoData userInfoData) {
                // The user info is stored before init runs, so init and the listener both see the
                // new login state.
                CacheManager.getInstance().setUserInfoData(userInfoData);
                RetrofitApiManager.getInstance().init();
                onResponseListener.requestSuccess(null);
            }

            @Override
            public void onFailed(String code, String message) {
                onResponseListener.requestFailed(message);
            }
        });

    }

}
