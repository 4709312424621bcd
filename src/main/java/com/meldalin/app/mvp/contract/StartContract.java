/*
 * One presenter step moves on, and the view opens either the main screen or the login screen.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;

public interface StartContract {
    interface Presenter {
        void moveToNextActivity();
    }

    interface View extends BaseView{
        void moveToMainActivity();

        void moveToLoginActivity();
    }
}
