/*
 * Handles the code-entry screen. Resending a code and logging in with phone number and code both
 * go through one UserLoginImpl, which holds this presenter in both listener roles. Send results
 * start the countdown or show the error. Login results return to the login activity or clear the
 * entered code.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.contract.ValidCodeContract;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.listener.OnSendCodeListener;
import com.meldalin.app.mvp.model.UserLoginImpl;

public class ValidCodePresenter extends MvpBasePresenter<ValidCodeContract.View>
        implements ValidCodeContract.Presenter, OnSendCodeListener, OnResponseListener {
    /**
     * Passed twice, once for each listener interface this presenter implements.
     */
    private UserLoginImpl userLoginImpl = new UserLoginImpl(this, this);

    @Override
    public void trySendCode(String phoneNumber) {
        // None of these methods check for a null view, so the view must stay attached for the
        // requests and their callbacks.
        getView().showProgressDialog();
        addSubscription(userLoginImpl.sendValidCode(phoneNumber));
    }

    //尝试登录


    /**
     * 尝试登录
     *
     * @param phoneNumber 手机号
     * @param validCode   验证码
     */
    @Override
    public void loginAction(String phoneNumber, String validCode) {
        getView().closeKeyboard();
        getView().showProgressDialog();
        addSubscription(userLoginImpl.userLogin(phoneNumber, validCode));
    }

    //回调---------


    /**
     * 验证码发送成功后回调
     */
    @Override
    public void sentValidCodeSuccess() {
        getView().closeProgressDialog();
        getView().showToast("验证码已发送");
        // The countdown starts only after the send succeeds, not when the request is made.
        getView().startCountDown();
    }

    /**
     * 验证码发送失败
     *
     * @param failedMsg 失败信息
     */
    @Override
    public void sendValidCodeFailed(String failedMsg) {
        getView().closeProgressDialog();
        getView().showToast(failedMsg);
    }


    /**
     * 登录验证码验证结果成功回调
     *
     * @param o 登录结果数据
     */
    @Override
    public void requestSuccess(Object o) {
        getView().closeProgressDialog();
        getView().showToast("登录成功");
        getView().returnLoginActivity();
    }

    /**
     * 登录验证码验证结果失败回调
     * 登录失败后清除验证码布局
     */
    @Override
    public void requestFailed(String message) {
        getView().closeProgressDialog();
        getView().showToast(message);
        // Clearing the entry means a new code must be typed after a failed login.
        getView().clearValidLayout();
    }
}
