/*
 * The presenter loads order info, handles the pay button, pays, fetches a password again, finishes
 * a trip and returns a bike. The view shows on-trip and need-pay orders, payment popups and
 * results, scans beacon stations, opens and closes Bluetooth connections, and shows lock password
 * details from an OrderInfoBean.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.OrderInfoBean;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.PaymentResultData;

public interface OrderContract {
    interface View extends BaseView {
        void refreshOrderInfo(boolean close);

        void showPayPopupWindow();

        void orderPaySuccess();

        void wakeThirdPay(PaymentResultData payResult);

        void scanNearBeaconStation();

        void closeActivity();

        void openConnectBlueTooth(OrderInfoBean orderInfoBean);

        void closeBlueToothConnect();

        void showAutoPasswordInfo(OrderInfoBean orderInfoBean);

        void openLockAgain();

        void showOnTripOrder(OrderInfoBean result);

        void showNeedPayOrder(OrderInfoBean result);

        void fillViewData(OrderInfoData result);
    }

    interface Presenter {
        void getOrderInfo();

        void onClickPayButton(OrderInfoData result);

        void getPassWordAgain();

        /**
         * The trip id, money and pay type all travel as strings.
         */
        void payOrder(String tripId, String money, String payType);

        void finishTrip(String tripId, String restoreTenantIds);

        /**
         * Unlike finishTrip, returnBike also carries an electric value, and both take
         * restoreTenantIds as one string.
         */
        void returnBike(String tripId, String electric, String restoreTenantIds);

        void showOrderInfo();

        void showOrderInfoByStatus(OrderInfoData result);
    }
}
