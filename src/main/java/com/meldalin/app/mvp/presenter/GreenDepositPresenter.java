/*
 * Drives a deposit screen from the auth status in CooperateAuthInfo. Status "0" and "2" both lead
 * to paying a deposit, "1" leads to returning it, and any other value is ignored. fillView picks
 * which action the screen offers; ensureButtonAction picks what the button opens. Payments and
 * refunds go through MyDepositImpl with "1" as the last argument. Results arrive in
 * requestSuccess, returnDepositSuccess, requestFailed or loginAgain. userInfoImpl has a null
 * listener, so refreshing user info only updates the cache.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.bean.CooperateAuthInfo;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.GreenDepositContract;
import com.meldalin.app.mvp.listener.OnDepositListener;
import com.meldalin.app.mvp.model.MyDepositImpl;
import com.meldalin.app.mvp.model.UserInfoImpl;

public class GreenDepositPresenter extends MvpBasePresenter<GreenDepositContract.View> implements GreenDepositContract.Presenter, OnDepositListener<PaymentResultData> {

    private MyDepositImpl myDepositImpl = new MyDepositImpl(this);

    private UserInfoImpl userInfoImpl = new UserInfoImpl(null);

    @Override
    public void fillView(CooperateAuthInfo cooperateAuthInfo) {
        if (getView() != null && cooperateAuthInfo != null) {
            // A switch on a null String throws NullPointerException, so the auth status must be
            // non-null.
            switch (cooperateAuthInfo.getAuthStatus()) {
                case "0":
                    getView().showSubmitDeposit();
                    break;
                case "1":
                    getView().showReturnDeposit();
                    break;
                case "2":
                    getView().showSubmitDeposit();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void ensureButtonAction(CooperateAuthInfo cooperateAuthInfo) {
        if (getView() != null && cooperateAuthInfo != null) {
            // The branches match those in fillView: a status that shows the submit action opens
            // the payment popup, and status "1" opens the return dialog.
            switch (cooperateAuthInfo.getAuthStatus()) {
                case "0":
                    getView().showPayPopupWindow();
                    break;
                case "1":
                    getView().showReturnDepositDialog();
                    break;
                case "2":
                    getView().showPayPopupWindow();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void submitDeposit(String money, String payType) {
        // No progress dialog is shown before this request, but each callback still calls
        // closeProgressDialog.
        addSubscription(myDepositImpl.submitDeposit(money, payType, "1"));
    }

    @Override
    public void returnDepositAction() {
        getView().showProgressDialog();
        // The same "1" is passed as in submitDeposit. Success arrives in returnDepositSuccess, not
        // requestSuccess.
        addSubscription(myDepositImpl.returnDeposit("1"));
    }

    @Override
    public void getUserInfo() {
        addSubscription(userInfoImpl.getUserInfo());
    }

    @Override
    public void returnDepositSuccess() {
        getView().closeProgressDialog();
        getView().showToast("退押金申请提交成功");
        getView().returnDepositSuccess();
    }

    @Override
    public void loginAgain() {
        getView().closeProgressDialog();
        getView().showToast("账户过期,重新登录");
        getView().loginAgain();
    }

    @Override
    public void requestSuccess(PaymentResultData paymentResultData) {
        getView().closeProgressDialog();
        getView().wakeThirdPay(paymentResultData);
    }

    @Override
    public void requestFailed(String message) {
        getView().closeProgressDialog();
        getView().showToast(message);
    }
}
