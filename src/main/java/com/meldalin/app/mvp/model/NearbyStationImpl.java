/*
 * Fetches nearby station data for a pair of coordinates, reports it to an optional listener, and
 * caches results that carry station info. The instance is its own callback, so every request it
 * starts reports to the same listener. Transport errors and server failures both become
 * requestFailed, and there is no re-login branch.
 */
package com.meldalin.app.mvp.model;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.NearbyStationInfoData;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class NearbyStationImpl implements ResponseCallback<NearbyStationInfoData>{
    private OnResponseListener onResponseListener;

    public NearbyStationImpl(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
    /**
     * The coordinates arrive already formatted as strings and are sent unchanged.
     */
    public Subscription getNearbyStationData(String mdStr, String latitude, String longitude) {
        HashMap<String, String> baseParams = new HashMap();
        baseParams.put("latitude", latitude);
        baseParams.put("longitude", longitude);
        baseParams.put("mdStr", mdStr);
        return NetworkRequestManager.getInstance().getNearbyStation(baseParams, this);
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
    public void onNext(NearbyStationInfoData nearbyStationInfoData) {
        // The listener is told first and the cache is written afterwards, so a listener that reads
        // the cache inside requestSuccess still sees the earlier data.
        if (onResponseListener != null) {
            onResponseListener.requestSuccess(nearbyStationInfoData);
        }
        // Caching is skipped when the result is null or carries neither a station list nor
        // other-station info, so an empty reply never replaces cached data.
        if (nearbyStationInfoData != null && (nearbyStationInfoData.getStationListInfo() != null ||
                nearbyStationInfoData.getOtherStationInfo() != null)) {
            CacheManager.getInstance().cacheNearbyStationData(nearbyStationInfoData);
        }
    }

    @Override
    public void onFailed(String code, String message) {
        if (onResponseListener != null) {
            onResponseListener.requestFailed(message);
        }
    }
}
