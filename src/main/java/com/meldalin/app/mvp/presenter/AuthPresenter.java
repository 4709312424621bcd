/*
 * Checks the real name and ID card number entered in the view, submits them through
 * AuthIdentityImpl, and on success opens the returned ZhiMa authorisation URL. The presenter is
 * its own OnTokenResponseListener, so requestSuccess, requestFailed and loginAgain are the only
 * ways a submission ends. Each of them closes the progress dialog that was opened just before the
 * request.
 */
package com.meldalin.app.mvp.presenter;

import android.text.TextUtils;

import com.meldalin.app.mvp.bean.AuthResultData;
import com.meldalin.app.mvp.contract.AuthContract;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.mvp.model.AuthIdentityImpl;

public class AuthPresenter extends MvpBasePresenter<AuthContract.View> implements AuthContract.Presenter,OnTokenResponseListener {

    private AuthIdentityImpl authIdentityImpl = new AuthIdentityImpl(this);

    @Override
    public void submitAuthInfo() {
        if (TextUtils.isEmpty(getView().getRealName())) {
            getView().showToast("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(getView().getIdentityCard())) {
            getView().showToast("身份证不能为空");
            return;
        }
        // Only the length is checked. For example, 15 or 18 characters pass and 16 fails, whatever
        // the characters are.
        if (getView().getIdentityCard().length() != 15 && getView().getIdentityCard().length() != 18) {
            getView().showToast("身份证格式不正确");
            return;
        }
        // After the three early returns above, both fields are known to be non-empty, so this
        // branch is always taken.
        if (!TextUtils.isEmpty(getView().getRealName()) && !TextUtils.isEmpty(getView().getIdentityCard())) {
            getView().showProgressDialog();
            addSubscription(authIdentityImpl.submitAuthInfo(getView().getRealName(),getView().getIdentityCard()));
        }
    }

    @Override
    public void requestSuccess(Object o) {
        getView().closeProgressDialog();
        // The listener interface passes an Object, so it is cast to AuthResultData here. Name and
        // card are cleared only after the URL has been handed off.
        getView().moveToZhiMaWeb(((AuthResultData)o).getZhimaAuthUrl());
        getView().clearNameAndCard();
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
}
