/*
 * Pairs a menu view's navigation targets with a presenter that picks among them by an auth status
 * string or unconditionally.
 */
package com.meldalin.app.mvp.contract;

public interface MenuContract {

    interface View{

        void moveToScanCode();

        void moveToDeposit();

        void moveToHelp();

        void moveToAuth();

        void moveToAuthResult();

    }

    interface Presenter{

        void moveToScanCode(String authStatus);

        void moveToMyDeposit(String authStatus);

        void moveToMyHelp();
    }
}
