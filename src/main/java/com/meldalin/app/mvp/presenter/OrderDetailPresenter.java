/*
 * Loads one order's detail through OrderDetailImpl and shows it, with this presenter as the
 * model's token-aware listener. A request shows the progress dialog, and success, failure and an
 * expired login each close it. On an expired login the view is sent to log in for a result, tagged
 * with the key "get_order_detail".
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.bean.OrderDetailData;
import com.meldalin.app.mvp.contract.OrderDetailContract;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.mvp.model.OrderDetailImpl;

public class OrderDetailPresenter extends MvpBasePresenter<OrderDetailContract.View>
        implements OrderDetailContract.Presenter, OnTokenResponseListener {
    private OrderDetailImpl orderDetailImpl = new OrderDetailImpl(this);

    /**
     * 查询订单
     *
     * @param orderId 订单编号
     */
    @Override
    public void requestOrderDetail(String orderId) {
        // With no view attached nothing is requested, so no callback follows.
        if (getView() != null) {
            getView().showProgressDialog();
            addSubscription(orderDetailImpl.getOrderDetail(orderId));
        }
    }

    /**
     * 点击分享
     */
    @Override
    public void shareAction() {
        if (getView() != null) {
            getView().showShareDialog();
        }
    }

    /**
     * 重新登录
     */
    @Override
    public void loginAgain() {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast("请登录");
            getView().loginForResult("get_order_detail");
        }
    }

    /**
     * 获取到订单后设置页面
     *
     * @param o OrderDetailData
     */
    @Override
    public void requestSuccess(Object o) {
        if (getView() != null) {
            getView().closeProgressDialog();
            // Unchecked cast: a response of another type throws ClassCastException.
            getView().showOrderDetail((OrderDetailData) o);
        }
    }

    /**
     * 查询失败提示信息
     *
     * @param message 错误信息
     */
    @Override
    public void requestFailed(String message) {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast(message);
        }
    }
}
