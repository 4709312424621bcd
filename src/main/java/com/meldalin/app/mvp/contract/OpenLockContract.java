package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.RentBikeData;

public interface OpenLockContract {
    interface View extends BaseView {
        void scanBeacon();

        void closeLoading();

        void moveToAuthResult();

        void moveToAuth();

        void openBlueTooth(RentBikeData bikeInfo);

        void showErrorMessage(String message);

        void openLockLoading();

        void close();

        /**
         * Takes the cooperatorId String that identifies which partner's deposit to pay.
         */
        void moveGreenDepositPay(String cooperatorId);

        void tryCreateOrder();

        void createOrderSuccess(OrderInfoData orderInfoData);
    }

    interface Presenter {
        void openLockByCode(String bikeNumber);

        /**
         * orderNum and orderPrice are both Strings, so the compiler will not catch a swap.
         */
        void createOrder(String orderNum, String orderPrice);
    }
}
