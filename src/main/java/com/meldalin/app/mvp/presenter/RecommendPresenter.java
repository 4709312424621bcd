/*
 * Loads recommended lines through RecommendLineImpl and controls the move to code scanning.
 * requestData starts the request, and its outcome returns through requestSuccess or requestFailed.
 * moveToScanCode checks login first and then the cached unfinished-order flag before it lets the
 * user scan.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.contract.RecommendContract;
import com.meldalin.app.mvp.listener.OnResponseListener;
import com.meldalin.app.mvp.model.RecommendLineImpl;

import java.util.List;

public class RecommendPresenter extends MvpBasePresenter<RecommendContract.View>
        implements RecommendContract.Presenter, OnResponseListener {
    private RecommendLineImpl recommendLineImpl = new RecommendLineImpl(this);

    @Override
    public void requestData(boolean isRefresh, String mdStr, String latitude, String longitude) {
        if (getView() != null) {
            // A refresh skips the progress dialog; both callbacks still close it.
            if (!isRefresh) {
                getView().showProgressDialog();
            }
            addSubscription(recommendLineImpl
                    .getRecommendLineData(mdStr, latitude, longitude));
        }
    }

    @Override
    public void requestSuccess(Object o) {
        if (getView() != null) {
            getView().closeProgressDialog();
            // Raw List cast, so the element type is not checked here. Unlike requestFailed,
            // success does not call refreshComplete.
            getView().showRecommendLine((List) o);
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

    @Override
    public void moveToScanCode() {
        // Calls getView() without a null check, so a view must be attached.
        if (!getView().userHasLogin()) {
            getView().showToast("请登录");
            getView().moveToLogin();
        } else {
            // A trip still open in the cache blocks scanning with a toast.
            if (CacheManager.getInstance().existUnfinishedOrder()) {
                getView().showToast("存在行程未完成");
            } else {
                getView().moveToScanCode();
            }
        }
    }
}
