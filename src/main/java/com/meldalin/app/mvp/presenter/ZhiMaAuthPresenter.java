/*
 * Polls the auth result through ZhiMaAuthResultImpl. Each queryAuthResult call makes one request,
 * and the view is told either to query again or to finish. A failed request also leads to
 * continueQuery, so the view keeps polling.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.ZhiMaResultData;
import com.meldalin.app.mvp.contract.ZhiMaAuthContract;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.model.ZhiMaAuthResultImpl;

public class ZhiMaAuthPresenter extends MvpBasePresenter<ZhiMaAuthContract.View>
        implements ZhiMaAuthContract.Presenter, OnResponseListener {
    private ZhiMaAuthResultImpl zhiMaAuthResultImpl = new ZhiMaAuthResultImpl(this);

    /**
     * 查询芝麻认证结果
     */
    @Override
    public void queryAuthResult() {
        // One request per call; repeating is left to the view through continueQuery.
        addSubscription(zhiMaAuthResultImpl.queryZhiMaResult());
    }

    @Override
    public void requestSuccess(Object o) {
        if (getView() != null) {
            // A callback value of "0" leads to another query, and any other value stores the
            // returned auth info and ends polling. A null callback value throws here.
            if (((ZhiMaResultData) o).getZhiMaCallback().equals("0")) {
                getView().continueQuery();
            } else {
                CacheManager.getInstance().getUserInfoData().getUserInfo()
                        .setAuthInfo(((ZhiMaResultData) o).getAuthInfo());
                // The cached data is changed in place and then passed back to setUserInfoData, so
                // the setter runs on the updated object as well.
                CacheManager.getInstance()
                        .setUserInfoData(CacheManager.getInstance().getUserInfoData());
                getView().finishQuery();
            }
        }
    }

    @Override
    public void requestFailed(String message) {
        if (getView() != null) {
            getView().continueQuery();
        }
    }
}
