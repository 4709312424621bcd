/*
 * Starts an order payment and turns the outcome into view calls. The presenter passes itself as
 * listener to OrderPayImpl, so requestSuccess, requestFailed or loginAgain arrive afterwards; each
 * closes the progress dialog that payOrder opened. Every method does nothing once the view is
 * gone.
 */
package com.meldalin.app.mvp.presenter;

import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.OrderContract;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.mvp.model.OrderPayImpl;

public class OrderPresenter extends MvpBasePresenter<OrderContract.View> implements OrderContract.Presenter, OnTokenResponseListener {

    private OrderPayImpl orderPayImpl;

    public OrderPresenter() {
        orderPayImpl = new OrderPayImpl(this);
    }

    @Override
    public void payOrder(String tripId, String actualFee, String payType) {
        if (getView() != null) {
            getView().showProgressDialog();

            // orderPay takes payType before actualFee, the reverse of this method's order; the
            // subscription is handed to the base presenter.
            addSubscription(orderPayImpl.orderPay(tripId, payType, actualFee));
        }
    }

    @Override
    public void loginAgain() {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast("请重新登录");
            getView().loginAgain();
        }
    }

    @Override
    public void requestSuccess(Object object) {
        if (getView() != null) {
            getView().closeProgressDialog();
            // The success payload must be PaymentResultData, or this cast throws
            // ClassCastException.
            getView().wakeThirdPay((PaymentResultData) object);
        }
    }

    @Override
    public void requestFailed(String message) {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast(message);
        }
    }
}
