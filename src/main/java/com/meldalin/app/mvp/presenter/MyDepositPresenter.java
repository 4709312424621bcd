/*
 * Backs the deposit screen. Tag "0" opens the payment popup and tag "1" opens the return dialog; a
 * null tag or any other value does nothing. Payments and refunds go through MyDepositImpl with "0"
 * as the last argument. The class implements the raw OnDepositListener, so requestSuccess receives
 * an Object and casts it to PaymentResultData. Successful refunds arrive in returnDepositSuccess
 * instead.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.MyDepositContract;
import com.meldalin.app.mvp.listener.OnDepositListener;
import com.meldalin.app.mvp.model.MyDepositImpl;
import com.meldalin.app.mvp.model.UserInfoImpl;

public class MyDepositPresenter extends MvpBasePresenter<MyDepositContract.View> implements MyDepositContract.Presenter, OnDepositListener {

    private MyDepositImpl myDepositImpl = new MyDepositImpl(this);

    private UserInfoImpl userInfoImpl = new UserInfoImpl(null);

    @Override
    public void authAgain() {
        getView().moveToAuth();
    }

    @Override
    public void ensureButtonAction(String tag) {
        if (tag != null && tag.equals("0")) {
            getView().showPayPopupWindow();
        } else if (tag != null && tag.equals("1")) {
            getView().showReturnDepositDialog();
        }
    }

    @Override
    public void submitDeposit(String money, String payType) {
        getView().showProgressDialog();
        addSubscription(myDepositImpl.submitDeposit(money,payType,"0"));
    }

    @Override
    public void returnDepositAction() {
        getView().showProgressDialog();
        // The refund uses the same "0" as submitDeposit; GreenDepositPresenter passes "1".
        addSubscription(myDepositImpl.returnDeposit("0"));
    }

    @Override
    public void getUserInfo() {
        // The returned Subscription is not passed to addSubscription. With a null listener, the
        // result only updates the cached user info.
        userInfoImpl.getUserInfo();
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

    @Override
    public void loginAgain() {
        getView().closeProgressDialog();
        getView().showToast("账户过期,重新登录");
        getView().loginAgain();
    }

    @Override
    public void returnDepositSuccess() {
        getView().closeProgressDialog();
        getView().showToast("退押金申请提交成功");
        getView().returnDepositSuccess();
    }
}
