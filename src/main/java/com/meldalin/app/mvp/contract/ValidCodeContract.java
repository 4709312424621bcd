/*
 * The presenter logs in with a phone number and code, or sends the code again. The view returns to
 * login, starts a countdown, closes the keyboard and clears the code input.
 */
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
        void loginAction(String phoneNumber, String validCode);

        void trySendCode(String phoneNumber);
    }
}
