/*
 * Runs the current-order screen. It fetches the unfinished order through QueryOrderImpl and sends
 * pay, return and finish calls through OrderPayImpl, and both models report back to this
 * presenter. showOrderInfoByStatus is the shared step that fills the view and picks the screen
 * mode from the order status; it runs for the cached order and for each fresh query or return
 * result. A zero fee is submitted directly, while any other fee opens the pay popup. The payment
 * result either wakes a third-party payer or reports success.
 */
package com.meldalin.app.mvp.presenter;

import android.text.TextUtils;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.bean.OrderInfoBean;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.OrderContract;
import com.meldalin.app.mvp.listener.OnOrderPayListener;
import com.meldalin.app.mvp.listener.OnOrderQueryListener;
import com.meldalin.app.mvp.model.OrderPayImpl;
import com.meldalin.app.mvp.model.QueryOrderImpl;

public class OrderPayPresenter extends MvpBasePresenter<OrderContract.View>
        implements OrderContract.Presenter, OnOrderQueryListener,
        OnOrderPayListener<PaymentResultData> {
    /**
     * Both models share this presenter as their listener: orderPayImpl for pay, return and finish,
     * and queryOrderImpl for the order query.
     */
    private OrderPayImpl orderPayImpl = new OrderPayImpl(this);
    private QueryOrderImpl queryOrderImpl = new QueryOrderImpl(this);

    //---------根据订单状态显示，等待支付，行程，支付完成，需要确认的订单（未）------
    @Override
    public void showOrderInfo() {
        // A cached unfinished order is drawn at once, and getOrderInfo still runs afterwards so
        // the screen is redrawn with server data. Without a cached order, the dialog stays up
        // until that query answers.
        if (CacheManager.getInstance().existUnfinishedOrder()
                && getView() != null) {
            showOrderInfoByStatus(CacheManager.getInstance().getCurrentOrderInfo());
        } else if (getView() != null) {
            getView().showProgressDialog();
        }
        // Runs even with no view attached, because the callbacks check for a view themselves.
        getOrderInfo();
    }


    /**
     * 根据 OrderInfoData 中 OrderInfoBean 中保存的状态 Status
     *
     * @param orderInfoData OrderInfoData数据对象
     */
    @Override
    public void showOrderInfoByStatus(OrderInfoData orderInfoData) {
        if (getView() != null) {
            getView().fillViewData(orderInfoData);
            // The order info must be non-null; if it is null, the switch throws
            // NullPointerException.
            OrderInfoBean orderInfoBean = orderInfoData.getOrderInfo();
            // Statuses other than "100", "200" and "400" only fill the view data.
            switch (orderInfoBean.getStatus()) {
                case "100":
                    getView().scanNearBeaconStation();
                    getView().showOnTripOrder(orderInfoBean);
                    // equals on the bike type throws if the type is null. Type "3" shows the
                    // password info, type "4" opens the Bluetooth connection, and other types get
                    // neither.
                    if (orderInfoBean.getBikeType().equals("3")) {
                        getView().showAutoPasswordInfo(orderInfoBean);
                    } else if (orderInfoBean.getBikeType().equals("4")) {
                        getView().openConnectBlueTooth(orderInfoBean);
                    }
                    // refreshOrderInfo gets false for status "100" and true for status "200".
                    getView().refreshOrderInfo(false);
                    break;
                case "200":
                    getView().showNeedPayOrder(orderInfoBean);
                    getView().refreshOrderInfo(true);
                    if (orderInfoBean.getBikeType().equals("4")) {
                        getView().closeBlueToothConnect();
                    }
                    break;
                case "400":
                    if (orderInfoBean.getBikeType().equals("4")) {
                        getView().closeBlueToothConnect();
                    }
                    // The cached order is cleared before the broadcast, so listeners of
                    // "no_order_need_finish" already see the cache cleared.
                    CacheManager.getInstance().saveCurrentOrderInfo(null);
                    ObservableManager.getInstance()
                            .notify("no_order_need_finish");
                    getView().closeActivity();
                    break;
            }
        }
    }

    //查询我的当前订单



    /**
     * 查询当前订单
     */
    @Override
    public void getOrderInfo() {
        // Sends the same request as getPassWordAgain; the result arrives through
        // requestOrderSuccess or requestOrderException.
        addSubscription(queryOrderImpl.getUnfinishOrder());
    }




    /**
     * （点击支付后启动）
     * 启动支付，获取到的支付结果。进行支付。
     */

    @Override
    public void payOrder(String tripId, String money, String payType) {
        if (getView() != null) {
            getView().showProgressDialog();
            // orderPay takes its arguments as tripId, payType, money, which is not the order of
            // this method's parameters.
            addSubscription(orderPayImpl.orderPay(tripId, payType, money));
        }
    }

    /**
     * 还车
     *
     * @param tripId             行程编号
     * @param electric           剩余电量
     * @param restoreTenantIds   还车的站点编号
     */
    @Override
    public void returnBike(String tripId, String electric, String restoreTenantIds) {
        // No dialog is shown here. Success shows a toast and redraws by status; failure asks the
        // view to open the lock again.
        addSubscription(orderPayImpl.returnBike(tripId, electric, restoreTenantIds));
    }

    //--------更新密码


    /**
     * 显示加载动画，重新获取密码
     */
    @Override
    public void getPassWordAgain() {
        if (getView() != null) {
            getView().showProgressDialog();
        }
        // A fresh order query; the redraw in showOrderInfoByStatus shows the password info again
        // for bike type "3".
        addSubscription(queryOrderImpl.getUnfinishOrder());
    }

    //------------根据支付状态 还车----------------------


    /**
     * 结束行程
     *
     * @param tripId             行程编号
     * @param restoreTenantIds   还车的站点编号
     */
    @Override
    public void finishTrip(String tripId, String restoreTenantIds) {
        if (getView() != null) {
            getView().showProgressDialog();
        }
        addSubscription(orderPayImpl.finishTrip(tripId, restoreTenantIds));
    }

    //--------------支付过程-----------------------------------


    /**
     * （Activity 布局点击支付后回调）
     * 如果金额为0，直接提交支付
     * <p>
     * 如果金额不为0，显示支付弹窗
     *
     * @param orderInfoData OrderInfoData 数据对象
     */
    @Override
    public void onClickPayButton(OrderInfoData orderInfoData) {
        if (getView() != null) {
            // The fee is compared as a parsed double, so "0", "0.0" and "0.00" all take the direct
            // path, and a non-numeric fee throws NumberFormatException. Null data, an empty fee or
            // any non-zero fee opens the pay popup.
            if (orderInfoData != null
                    && !TextUtils.isEmpty(orderInfoData.getOrderInfo().getActualFee())
                    && Double.parseDouble(orderInfoData.getOrderInfo().getActualFee()) == 0) {
                getView().showProgressDialog();
                // Pays with pay type "100" and no popup; payOrder shows the progress dialog a
                // second time.
                payOrder(orderInfoData.getOrderInfo().getTripId(),
                        orderInfoData.getOrderInfo().getActualFee(),
                        "100");
            } else {
                getView().showPayPopupWindow();
            }
        }
    }

    /**
     * 查询订单成功，根据订单状态显示订单
     *
     * @param orderInfoData 订单数据
     */
    @Override
    public void requestOrderSuccess(OrderInfoData orderInfoData) {
        if (getView() != null) {
            getView().closeProgressDialog();
            showOrderInfoByStatus(orderInfoData);
        }
    }

    @Override
    public void requestOrderException(String error) {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast(error);
        }
    }

    /**
     * 登录失效，提示并跳转重新登录
     */
    @Override
    public void loginAgain() {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast("请重新登录");
            getView().loginAgain();
        }
    }

    /**
     * 支付后返回结果，判断支付结果。
     * 如果是需要跳转到第三方支付（支付宝，微信）
     * 唤醒支付跳转第三方支付
     * 否则提示支付成功
     *
     * @param paymentResultData 支付结果信息数据
     */
    @Override
    public void requestSuccess(PaymentResultData paymentResultData) {
        if (getView() != null) {
            getView().closeProgressDialog();
            if (paymentResultData.isNeedThirdPay()) {
                getView().wakeThirdPay(paymentResultData);
            } else {
                getView().orderPaySuccess();
            }
        }
    }

    @Override
    public void requestFailed(String message) {
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast(message);
        }
    }

    /**
     * 还车成功，按订单状态刷新页面并通知订单需要结束
     *
     * @param orderInfoData OrderInfoData行程数据
     */
    @Override
    public void returnBikeSuccess(OrderInfoData orderInfoData) {
        if (getView() != null) {
            getView().showToast("还车成功");
            getView().closeProgressDialog();
            showOrderInfoByStatus(orderInfoData);
            // The broadcast follows the redraw. A result with status "400" therefore first sends
            // "no_order_need_finish" from showOrderInfoByStatus and then
            // "exist_order_need_finish".
            ObservableManager.getInstance()
                    .notify("exist_order_need_finish");
        }
    }

    //还车失败，设置页面

    @Override
    public void returnBikeFailed(String error) {
        if (getView() != null) {
            getView().showToast(error);
            getView().openLockAgain();
        }
    }

    @Override
    public void getPassWordFailed(String message) {
    }

    @Override
    public void finishTripFailed(String code, String message) {
        // The code argument is not used; only the message is shown.
        if (getView() != null) {
            getView().closeProgressDialog();
            getView().showToast(message);
        }
    }
}
