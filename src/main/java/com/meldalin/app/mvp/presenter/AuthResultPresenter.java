/*
 * Drives the screen shown after authorisation. ensureButtonAction sends tag "0" to the payment
 * popup and tag "1" to the scan screen. submitDeposit goes through MyDepositImpl, and its
 * callbacks land in this presenter. A successful request opens the payment result in third-party
 * pay. userInfoImpl has a null listener, so getUserInfo only refreshes the cache and never calls
 * back.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.AuthResultContract;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.mvp.model.MyDepositImpl;
import com.meldalin.app.mvp.model.UserInfoImpl;

public class AuthResultPresenter extends MvpBasePresenter<AuthResultContract.View> implements AuthResultContract.Presenter, OnTokenResponseListener {

    private MyDepositImpl myDepositImpl = new MyDepositImpl(this);

    private UserInfoImpl userInfoImpl = new UserInfoImpl(null);

    @Override
    public void ensureButtonAction(String tag) {
        // tag.equals is called on tag directly, so tag must be non-null. Any value other than "0"
        // or "1" does nothing.
        if (tag.equals("0")) {
            getView().showPayPopupWindow();
        } else if (tag.equals("1")) {
            getView().moveToScanCode();
        }
    }

    @Override
    public void authAgain() {
        getView().moveToAuth();
    }

    @Override
    public void submitDeposit(String money, String payType) {
        getView().showProgressDialog();
        // The third argument is "0", which MyDepositPresenter also passes; GreenDepositPresenter
        // passes "1".
        addSubscription(myDepositImpl.submitDeposit(money,payType,"0"));
    }

    @Override
    public void getUserInfo() {
        addSubscription(userInfoImpl.getUserInfo());
    }

    @Override
    public void loginAgain() {
        getView().closeProgressDialog();
        getView().showToast("账户过期,重新登录");
        getView().loginAgain();
    }

    @Override
    public void requestSuccess(Object o) {
        getView().closeProgressDialog();
        getView().wakeThirdPay((PaymentResultData)o);
    }

    @Override
    public void requestFailed(String message) {
        getView().closeProgressDialog();
        getView().showToast(message);
    }
}
