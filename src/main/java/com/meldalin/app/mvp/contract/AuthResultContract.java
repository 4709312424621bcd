package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.PaymentResultData;

public interface AuthResultContract {
    interface View extends BaseView {

        void moveToAuth();

        void moveToScanCode();

        void showPayPopupWindow();

        void wakeThirdPay(PaymentResultData payResult);
    }

    interface Presenter {
        void getUserInfo();

        void ensureButtonAction(String resultCode);

        /**
         * payType comes before depositAmount here. MyDepositContract.submitDeposit takes them in
         * the opposite order.
         */
        void submitDeposit(String payType, String depositAmount);

        void authAgain();
    }
}
