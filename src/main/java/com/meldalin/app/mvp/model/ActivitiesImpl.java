/*
 * Requests activity data for an optional location and passes the outcome to one listener held from
 * construction. Coordinates are added only when a location is given. The anonymous callback
 * forwards the parsed result as requestSuccess, and sends both transport errors and server
 * failures to requestFailed, each guarded against a null listener.
 */
package com.meldalin.app.mvp.model;

import android.location.Location;

import com.meldalin.app.mvp.bean.ActivityInfoData;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class ActivitiesImpl {
    private OnResponseListener onResponseListener;
    public ActivitiesImpl(OnResponseListener onResponseListener){
        this.onResponseListener=onResponseListener;
    }

    /**
     * With a null location the request goes out with an empty parameter map; each coordinate is
     * turned into text by String.valueOf, so a longitude of 116.4 is sent as "116.4".
     */
    public Subscription getActivity(Location location) {
        HashMap<String, String> baseParam = new HashMap();
        if (location != null) {
            baseParam.put("longitude", String.valueOf(location.getLongitude()));
            baseParam.put("latitude", String.valueOf(location.getLatitude()));
        }
        return NetworkRequestManager.getInstance().getActivity(baseParam, new ResponseCallback<ActivityInfoData>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(String e) {
                if (onResponseListener != null) {
                    onResponseListener.requestFailed(e);
                }
            }

            @Override
            public void onNext(ActivityInfoData activityInfoData) {
                if (onResponseListener != null) {
                    onResponseListener.requestSuccess(activityInfoData);
                }
            }

            // The server code is dropped and only the message reaches the listener, so a "201"
            // code gets no special handling here.
            @Override
            public void onFailed(String code, String message) {
                if (onResponseListener != null) {
                    onResponseListener.requestFailed(message);
                }
            }
        });
    }
}
