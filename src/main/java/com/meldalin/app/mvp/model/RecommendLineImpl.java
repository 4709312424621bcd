/*
 * Requests recommended routes for a location and passes the outcome to an OnResponseListener,
 * caching any answer that holds a route list. getRecommendLineData passes this object to
 * NetworkRequestManager as its callback, so the answer arrives in onNext, onError or onFailed.
 * Failures from both paths reach the listener as requestFailed with a message string.
 */
package com.meldalin.app.mvp.model;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.RecommendLineData;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class RecommendLineImpl implements ResponseCallback<RecommendLineData> {
    private OnResponseListener onResponseListener;

    public RecommendLineImpl(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;

    }

    /**
     * mdStr travels under the key "md5". The caller holds the returned Subscription and is
     * responsible for cancelling it.
     */
    public Subscription getRecommendLineData(String mdStr, String latitude, String longitude) {
        HashMap<String, String> baseParams = new HashMap<>();
        baseParams.put("latitude", latitude);
        baseParams.put("longitude", longitude);
        baseParams.put("md5", mdStr);
        return NetworkRequestManager.getInstance().getRecommendLine(baseParams, this);
    }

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
    public void onNext(RecommendLineData recommendLineData) {
        // The listener receives only the route list (null for an empty body), not the whole
        // response, and is notified before anything is cached.
        if (onResponseListener != null) {
            onResponseListener.requestSuccess(recommendLineData != null ? recommendLineData.getRouteListInfo() : null);
        }
        // The cache call needs both the response and its route list to be non-null. A null route
        // list still reaches the listener above, but nothing is cached.
        if (recommendLineData != null && recommendLineData.getRouteListInfo() != null) {
            CacheManager.getInstance().cacheRecommendLineData(recommendLineData);
        }

    }

    @Override
    public void onFailed(String code, String message) {
        if (onResponseListener != null) {
            onResponseListener.requestFailed(message);
        }

    }
}
