/*
 * The presenter unlocks by bike number and creates an order. The view covers beacon scanning,
 * opening Bluetooth with RentBikeData, loading states and errors, moving to auth, auth result or
 * the cooperative deposit, and the result of order creation.
 */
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
         * The cooperative auth info reaches the view as a JSON string rather than an object.
         */
        void moveGreenDepositPay(String cooperateAuthInfoJson);

        void tryCreateOrder();

        void createOrderSuccess(OrderInfoData orderInfoData);
    }

    interface Presenter {
        void openLockByCode(String bikeNumber);

        void createOrder(String bikeNumber, String restoreTenantIds);
    }
}
