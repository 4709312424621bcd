package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;

public interface ValidCodeContract {
    interface View extends BaseView{
        void returnLoginActivity();

        void startCountDown();

        void closeKeyboard();

        void clearValidLayout();
    }

    interface Presenter{
        /**
         * code comes before phoneNumber, and both are Strings, so a swap still compiles.
         */
        void loginAction(String code, String phoneNumber);

        void trySendCode(String phoneNumber);
    }
}
