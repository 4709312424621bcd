/*
 * The login view exposes the typed input, enables or disables the confirm button, closes the
 * keyboard and moves to code entry. The presenter sends the code and restyles the button from a
 * phone number.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;

public interface LoginContract {
    interface View extends BaseView{

        String getInputContent();

        void moveToInputValidCode();

        void setEnsureButtonEnable(boolean enable);

        void closeKeyboard();
    }

    interface Presenter{

        void sendValidCode();

        void changeButtonBackground(String phoneNumber);
    }
}
