/*
 * Loads the activity list for a location through ActivitiesImpl, with this presenter as the
 * listener. Every view call is guarded by a getView() null check, so nothing happens when
 * getView() returns null. Each response ends the refresh, whether it succeeds or fails.
 */
package com.meldalin.app.mvp.presenter;

import android.location.Location;

import com.meldalin.app.mvp.bean.ActivityInfoData;
import com.meldalin.app.mvp.contract.BusinessListContract;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.model.ActivitiesImpl;

public class BusinessListPresenter extends MvpBasePresenter<BusinessListContract.View> implements BusinessListContract.Presenter, OnResponseListener<ActivityInfoData> {


    private ActivitiesImpl activitiesImpl = new ActivitiesImpl(this);


    @Override
    public void loadActivityList(boolean isRefresh, Location location) {
        if (getView() != null) {
            // The progress dialog is shown only for a non-refresh load. Responses still call
            // closeProgressDialog in both cases.
            if (!isRefresh) {
                getView().showProgressDialog();
            }
            // No request is started when getView() is null.
            addSubscription(activitiesImpl.getActivity(location));
        }
    }

    @Override
    public void requestSuccess(ActivityInfoData data) {
        // Success and failure both call refreshComplete, so the refresh always ends. Null data
        // leaves the shown list unchanged.
        if (getView() != null) {
            getView().closeProgressDialog();
            if (data != null) {
                getView().showActivity(data);
            }
            getView().refreshComplete();
        }
    }

    @Override
    public void requestFailed(String message) {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast(message);
            getView().refreshComplete();
        }
    }

}
