/*
 * The user center view shows a logout dialog and its result, and moves to help, auth, the auth
 * result, the deposit or the green deposit. The presenter handles logout, exit and help, and moves
 * to a deposit screen given a UserInfoBean.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.UserInfoData;

public interface UserCenterContract {
    interface View extends BaseView {
        void showLoginOutDialog();

        void loginOutSuccess();

        void moveToHelp();

        void moveToAuth();

        void moveToAuthResult();

        void moveToDeposit();

        void moveGreenDeposit();

    }

    interface Presenter {
        void loginOutAction();

        void doExitAction();

        /**
         * Its authInfo or cooperateAuthInfo may be null.
         */
        void moveToMyDeposit(UserInfoData.UserInfoBean userInfoBean);

        void moveToMyHelp();
    }
}
