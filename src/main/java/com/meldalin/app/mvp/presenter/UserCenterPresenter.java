/*
 * Routes the user-center actions. The deposit entry leads to the cooperate deposit page, auth or
 * deposit depending on the user's state. Help and the logout confirmation pass straight to the
 * view, and a confirmed logout goes through UserLoginOutImpl. Both logout outcomes end in
 * loginOutSuccess, and only success adds a toast.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.contract.UserCenterContract;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.model.UserLoginOutImpl;

public class UserCenterPresenter extends MvpBasePresenter<UserCenterContract.View>
        implements UserCenterContract.Presenter, OnResponseListener {
    private UserLoginOutImpl userLoginOutImpl = new UserLoginOutImpl(this);

    @Override
    public void moveToMyDeposit(UserInfoData.UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            // The cooperate check comes before the auth status, and the return skips the switch.
            if (userInfoBean.needMoveToCooperateInfo()) {
                getView().moveGreenDeposit();
                return;
            }
            // getAuthInfo must be non-null here. Status "0" goes to auth, statuses "1" through "3"
            // go to the deposit page, and any other status does nothing. A null bean does nothing
            // at all.
            switch (userInfoBean.getAuthInfo().getAuthStatus()) {
                case "0":
                    getView().moveToAuth();
                    break;
                case "1":
                case "2":
                case "3":
                    getView().moveToDeposit();
                    break;
            }
        }
    }

    @Override
    public void moveToMyHelp() {
        if (getView() != null) {
            getView().moveToHelp();
        }
    }

    @Override
    public void doExitAction() {
        if (getView() != null) {
            getView().showLoginOutDialog();
        }
    }

    @Override
    public void loginOutAction() {
        if (getView() != null) {
            getView().showProgressDialog();
            // The result arrives through requestSuccess or requestFailed, since the model holds
            // this presenter as its listener.
            userLoginOutImpl.userLoginOut();
        }
    }

    @Override
    public void requestSuccess(Object o) {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast("退出登录成功");
            getView().loginOutSuccess();
        }
    }

    @Override
    public void requestFailed(String message) {
        if (getView() != null) {
            getView().closeProgressDialog();
            // Failure closes the dialog and reports logout just as success does, but without a
            // toast or the message.
            getView().loginOutSuccess();
        }
    }
}
