/*
 * Routes menu taps to one view screen based on the auth status string passed in; help always goes
 * straight to its screen.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.contract.MenuContract;

public class MenuPresenter extends MvpBasePresenter<MenuContract.View> implements MenuContract.Presenter {




    @Override
    public void moveToScanCode(String authStatus) {
        // Status "0" leads to authentication, "1" or "2" to the auth result and "3" to scanning;
        // any other value does nothing.
        switch (authStatus){
            case "0":
                getView().moveToAuth();
                break;
            case "1":
            case "2":
                getView().moveToAuthResult();
                break;
            case "3":
                getView().moveToScanCode();
                break;
        }
    }

    @Override
    public void moveToMyDeposit(String authStatus) {
        // Unlike scanning, deposit opens for every listed status except "0", so "1" and "2" get in
        // too.
        switch (authStatus){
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

    @Override
    public void moveToMyHelp() {
        getView().moveToHelp();
    }

}
