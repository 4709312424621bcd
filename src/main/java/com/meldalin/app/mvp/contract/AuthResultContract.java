/*
 * The view offers navigation, a payment popup and the hand-off of PaymentResultData to an outside
 * payment. The presenter loads the user, handles a button chosen by a tag string, submits a
 * deposit and re-authorizes.
 */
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

        void ensureButtonAction(String tag);

        void submitDeposit(String depositAmount, String payType);

        void authAgain();
    }
}
