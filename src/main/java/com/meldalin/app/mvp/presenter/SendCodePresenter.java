/*
 * Checks the typed phone number and asks UserLoginImpl to send a login code, with this presenter
 * as its listener. Button enabling depends on input length alone, while sending also applies
 * AppUtils.isValidPhoneCode. The send result closes the dialog and then either moves on to code
 * entry or shows the error.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.contract.LoginContract;
import com.meldalin.app.mvp.listener.OnSendCodeListener;
import com.meldalin.app.mvp.model.UserLoginImpl;
import com.meldalin.app.utils.AppUtils;

/**
 * 此类功能：校验手机号并发送登录验证码
 */

public class SendCodePresenter extends MvpBasePresenter<LoginContract.View>
        implements LoginContract.Presenter, OnSendCodeListener {
    private UserLoginImpl userLoginImpl = new UserLoginImpl(this);


    /**
     * 改变确认Button状态。
     * 输入满11位时按钮可用
     *
     * @param phoneNumber 输入框内容变化
     */
    @Override
    public void changeButtonBackground(String phoneNumber) {
        // Only the length counts here, so eleven characters of any kind enable the button; the
        // format is checked in sendValidCode. A null number throws.
        getView().setEnsureButtonEnable(phoneNumber.length() == 11);
    }


    /**
     * 发送登录验证码
     */
    @Override
    public void sendValidCode() {
        // The input is read from the view twice, once for the check and once for the request.
        if (AppUtils.isValidPhoneCode(getView().getInputContent())) {
            getView().closeKeyboard();
            getView().showProgressDialog();
            addSubscription(userLoginImpl
                    .sendValidCode(getView().getInputContent()));
        } else {
            getView().showToast("手机号码格式错误");
        }
    }

    /**
     * 验证码发送成功后回调，跳转输入验证码
     */
    @Override
    public void sentValidCodeSuccess() {
        // These callbacks do not check for a null view, so the view must stay attached until
        // sending completes.
        getView().closeProgressDialog();
        getView().showToast("验证码已发送");
        getView().moveToInputValidCode();
    }

    /**
     * 验证码发送失败
     *
     * @param failedMsg 错误信息
     */
    @Override
    public void sendValidCodeFailed(String failedMsg) {
        getView().closeProgressDialog();
        getView().showToast(failedMsg);
    }
}
