/*
 * Coordinates the main screen: it looks for an unfinished order, loads activities for a location,
 * and gates the user centre behind login. One instance listens to both QueryOrderImpl and
 * ActivitiesImpl. requestFailed, requestOrderException and loginAgain have empty bodies, so those
 * outcomes change nothing on screen.
 */
package com.meldalin.app.mvp.presenter;

import android.location.Location;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.ActivityInfoData;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.contract.MainContract;
import com.meldalin.app.mvp.listener.OnOrderQueryListener;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.model.ActivitiesImpl;
import com.meldalin.app.mvp.model.QueryOrderImpl;

public class MainPresenter extends MvpBasePresenter<MainContract.View> implements
        MainContract.Presenter, OnResponseListener<ActivityInfoData>, OnOrderQueryListener {

    private QueryOrderImpl queryOrderImpl = new QueryOrderImpl(this);

    private ActivitiesImpl activitiesImpl = new ActivitiesImpl(this);

    @Override
    public void getUnfinishOrder() {
        // The network query runs only for a logged-in user whose cache holds no unfinished order.
        // If the cache already holds one, the tip is shown straight away without a request. For
        // example, logged in with no cached order gives a query; a cached order gives the tip. A
        // user who is not logged in and has no cached order gets nothing.
        if (getView() != null && getView().userHasLogin() && !CacheManager.getInstance().existUnfinishedOrder()) {
            addSubscription(queryOrderImpl.getUnfinishOrder());
        } else if (CacheManager.getInstance().existUnfinishedOrder() && getView() != null) {
            getView().hideScanCodeIcon();
            getView().showOrderTipLayout();
        }
    }

    @Override
    public void switchToUserCenter() {
        if (getView().userHasLogin()) {
            getView().switchUserCenter();
        } else {
            getView().showToast("请先登录");
            // The user is sent to log in, with "move_to_user_center" passed to loginForResult.
            getView().loginForResult("move_to_user_center");
        }
    }

    @Override
    public void moveToOrderPay() {
        if (getView() != null) {
            getView().moveToOrderPay();
        }
    }

    @Override
    public void activityAction() {
        if (getView() != null) {
            getView().moveToActivityList();
        }
    }

    @Override
    public void getActivities(Location location) {
        // There is no getView() check here; the result is checked for a view in requestSuccess.
        addSubscription(activitiesImpl.getActivity(location));
    }

    @Override
    public void requestSuccess(ActivityInfoData data) {
        if (getView() != null) {
            getView().closeProgressDialog();
            if (data != null) {
                getView().showActivity(data);
            }
        }
    }

    @Override
    public void requestFailed(String message) {

    }

    @Override
    public void requestOrderSuccess(OrderInfoData orderInfoData) {
        if (getView() != null) {
            getView().showOrderTipLayout();
            getView().hideScanCodeIcon();
            // onUnsubscribe, from MvpBasePresenter, runs only after the view has been updated and
            // only when a view is present.
            onUnsubscribe();
        }
    }

    @Override
    public void requestOrderException(String error) {

    }

    @Override
    public void loginAgain() {

    }
}
