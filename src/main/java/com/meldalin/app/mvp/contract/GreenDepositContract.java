/*
 * The deposit view has submit and return modes, a payment popup, a return dialog and a success
 * callback. Its presenter loads the user, fills the view from a CooperateAuthInfo and drives its
 * confirm button from one as well.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.CooperateAuthInfo;
import com.meldalin.app.mvp.bean.PaymentResultData;

public interface GreenDepositContract {
    interface View extends BaseView {

        void showSubmitDeposit();

        void showReturnDeposit();

        void wakeThirdPay(PaymentResultData payResult);

        void showReturnDepositDialog();

        void showPayPopupWindow();

        void returnDepositSuccess();
    }

    interface Presenter {
        void getUserInfo();

        void fillView(CooperateAuthInfo cooperateAuthInfo);

        void ensureButtonAction(CooperateAuthInfo cooperateAuthInfo);

        /**
         * The amount and the pay type are both passed as strings.
         */
        void submitDeposit(String depositAmount, String payType);

        void returnDepositAction();
    }

}
