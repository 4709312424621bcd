/*
 * The deposit view shows a payment popup, hands PaymentResultData to outside payment, shows a
 * return dialog and success, and moves to auth. The presenter loads the user, re-authorizes,
 * handles a tagged button, and submits or returns a deposit.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.PaymentResultData;

public interface MyDepositContract {
    interface View extends BaseView {


        void wakeThirdPay(PaymentResultData payResult);

        void moveToAuth();

        void showPayPopupWindow();

        void showReturnDepositDialog();

        void returnDepositSuccess();
    }

    interface Presenter {
        void getUserInfo();

        void authAgain();

        void ensureButtonAction(String tag);

        void submitDeposit(String depositAmount, String payType);

        void returnDepositAction();
    }
}
