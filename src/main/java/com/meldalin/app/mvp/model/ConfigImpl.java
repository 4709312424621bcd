package com.meldalin.app.mvp.model;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

/**
 * There is no listener. A response only updates the cache, and failures are ignored.
 */
public class ConfigImpl implements ResponseCallback<AppConfigData> {
    public void getConfigDataFromServer(String mdStr) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("md5", mdStr);
        NetworkRequestManager.getInstance().getConfigDataFromServer(baseParam, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(String e) {
        //there is no one concern is failed. not promise cache runs as expected.
    }

    @Override
    public void onNext(AppConfigData appConfigData) {
        // A null response, or a null md5 on it, throws here and is caught, so the cache is left
        // unchanged.
        try {
            AppConfigData originConfigData = CacheManager.getInstance().getAppConfigData();
            // The cache is rewritten only when nothing is cached yet or the md5 differs, so an
            // unchanged config is not stored again.
            if (originConfigData == null || !appConfigData.getMd5().equals(originConfigData.getMd5())) {
                CacheManager.getInstance().setAppConfigData(appConfigData);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(String code, String message) {
        //there is no one concern is failed. not promise cache runs as expected.
    }
}
