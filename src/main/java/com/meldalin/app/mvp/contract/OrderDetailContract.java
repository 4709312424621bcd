/*
 * The presenter requests one order's detail by id and starts sharing. The view, which extends
 * MoveLoginInterface, shows the OrderDetailData and a share dialog.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.MoveLoginInterface;
import com.meldalin.app.mvp.bean.OrderDetailData;

public interface OrderDetailContract {
    interface Presenter{
        void requestOrderDetail(String orderId);

        void shareAction();
    }

    interface View extends MoveLoginInterface{
        void showOrderDetail(OrderDetailData orderDetailData);

        void showShareDialog();
    }
}
