/*
 * Sends deposit payment and deposit return requests and reports both to one listener typed as
 * OnTokenResponseListener. Payment hands the server's payment result to requestSuccess. Return
 * instead writes the returned user info into the cached user data and then signals
 * returnDepositSuccess, which fires only when the listener also implements OnDepositListener. In
 * both flows a failure code of "201" calls loginAgain, and any other failure or any transport
 * error calls requestFailed.
 */
package com.meldalin.app.mvp.model;

import android.text.TextUtils;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.listener.OnDepositListener;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class MyDepositImpl {
    /**
     * Typed to the wider interface, so any token-aware listener is accepted; returnDeposit checks
     * for OnDepositListener at runtime before making its extra callback.
     */
    private OnTokenResponseListener onDepositListener;

    public MyDepositImpl(OnTokenResponseListener onDepositListener) {
        this.onDepositListener = onDepositListener;
    }

    /**
     * The arguments reach the server unchanged; the amount is not formatted or validated here.
     */
    public Subscription submitDeposit(String payMoney, String payType, String isGreenDeposit) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("amount", payMoney);
        baseParam.put("payWay", payType);
        baseParam.put("isGreenDeposit", isGreenDeposit);
        return NetworkRequestManager.getInstance().submitDeposit(baseParam, new ResponseCallback<PaymentResultData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(String e) {
                if (onDepositListener != null) {
                    onDepositListener.requestFailed(e);
                }
            }

            @Override
            public void onNext(PaymentResultData paymentResultData) {
                onDepositListener.requestSuccess(paymentResultData);
            }

            @Override
            public void onFailed(String code, String message) {
                if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                    onDepositListener.loginAgain();
                } else {
                    onDepositListener.requestFailed(message);
                }
            }
        });
    }

    public Subscription returnDeposit(String isGreenDeposit) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("isGreenDeposit", isGreenDeposit);
        return NetworkRequestManager.getInstance().returnDeposit(baseParam, new ResponseCallback<UserInfoData.UserInfoBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(String e) {
                if (onDepositListener != null) {
                    onDepositListener.requestFailed(e);
                }
            }

            @Override
            public void onNext(UserInfoData.UserInfoBean userInfoBean) {
                // The cached user data is changed in place and then passed back through
                // setUserInfoData, so the setter receives the updated object before the listener
                // is notified.
                CacheManager.getInstance().getUserInfoData().setUserInfo(userInfoBean);
                CacheManager.getInstance().setUserInfoData(CacheManager.getInstance().getUserInfoData());
                // A listener that is only token-aware gets no success callback for this call.
                if (onDepositListener != null && onDepositListener instanceof OnDepositListener) {
                    ((OnDepositListener) onDepositListener).returnDepositSuccess();
                }
            }

            @Override
            public void onFailed(String code, String message) {
                if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                    onDepositListener.loginAgain();
                } else {
                    onDepositListener.requestFailed(message);
                }
            }
        });
    }
}
