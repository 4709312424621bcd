/*
 * Decides where the start screen goes next. For a logged-in user it starts an order query and a
 * user-info fetch. The screen moves to the main activity once user info succeeds or the retries
 * run out; a logged-out user moves there at once. userInfoImpl is built with this presenter as
 * listener, while queryOrderImpl gets null.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.contract.StartContract;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.mvp.model.QueryOrderImpl;
import com.meldalin.app.mvp.model.UserInfoImpl;

public class StartPresenter extends MvpBasePresenter<StartContract.View>
        implements StartContract.Presenter, OnTokenResponseListener {
    // 剩余的用户信息请求次数
    private int requestCount = 2;
    private UserInfoImpl userInfoImpl = new UserInfoImpl(this);
    private QueryOrderImpl queryOrderImpl = new QueryOrderImpl(null);

    @Override
    public void moveToNextActivity() {
        if (getView() != null) {
            if (getView().userHasLogin()) {
                // The order query is started alongside the user-info fetch; moving on waits only
                // on this presenter's callbacks.
                addSubscription(queryOrderImpl.getUnfinishOrder());
                requestCount--;
                addSubscription(userInfoImpl.getUserInfo());
            } else {
                getView().moveToMainActivity();
            }
        }
    }


    @Override
    public void requestSuccess(Object o) {
        // Any success moves on, with no view null check.
        getView().moveToMainActivity();
    }

    @Override
    public void requestFailed(String message) {
        // Trace: the count starts at 2 and the first fetch makes it 1. The first failure makes it
        // 0 and fetches again. The second failure finds 0 and moves on, so at most two fetches
        // run.
        if (requestCount > 0) {
            requestCount--;
            addSubscription(userInfoImpl.getUserInfo());
        } else {
            getView().moveToMainActivity();
        }
    }

    @Override
    public void loginAgain() {
        // An expired login is retried like a failure and uses the same count.
        if (requestCount > 0) {
            requestCount--;
            addSubscription(userInfoImpl.getUserInfo());
        } else {
            getView().moveToMainActivity();
        }
    }
}
