/*
 * Loads nearby-station data for the view through NearbyStationImpl, which is built with this
 * presenter as its listener. requestData starts a request, and its outcome comes back through
 * requestSuccess or requestFailed. Both callbacks close the progress dialog and call
 * refreshComplete, so a pull-to-refresh and a first load end the same way.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.bean.NearbyStationInfoData;
import com.meldalin.app.mvp.contract.NearbyStationContract;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.model.NearbyStationImpl;

public class NearbyStationPresenter extends MvpBasePresenter<NearbyStationContract.View>
        implements NearbyStationContract.Presenter, OnResponseListener {
    /**
     * Built with this presenter as its listener, so the model's responses land in the callbacks
     * below.
     */
    private NearbyStationImpl nearbyStationImpl =
            new NearbyStationImpl(this);

    @Override
    public void requestData(boolean isRefresh, String mdStr, String latitude, String longitude) {
        // With no view attached nothing is requested, so no callback follows.
        if (getView() != null) {
            // A refresh skips the dialog, but the callbacks close it either way.
            if (!isRefresh) {
                getView().showProgressDialog();
            }
            addSubscription(nearbyStationImpl
                    .getNearbyStationData(mdStr, latitude, longitude));
        }
    }


    @Override
    public void requestSuccess(Object o) {
        if (getView() != null) {
            getView().closeProgressDialog();
            // Unchecked cast: a response of any other type throws ClassCastException here.
            NearbyStationInfoData nearbyStationInfoData = (NearbyStationInfoData) o;
            // The nearby list takes precedence, and hot stations are shown only when it is null.
            // If both are null, no list is shown, but refreshComplete still runs.
            if (nearbyStationInfoData.getStationListInfo() != null) {
                getView().showNearbyStation(nearbyStationInfoData.getStationListInfo());
            } else if (nearbyStationInfoData.getOtherStationInfo() != null) {
                getView().showHotStation(nearbyStationInfoData.getOtherStationInfo());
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
