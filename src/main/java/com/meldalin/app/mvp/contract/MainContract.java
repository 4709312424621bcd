/*
 * The main view switches among three tabs, hides the scan icon, shows an order tip and an
 * activity, and moves on to payment or the activity list. Its presenter checks for an unfinished
 * order, loads activities for a Location and handles activity taps.
 */
package com.meldalin.app.mvp.contract;

import android.location.Location;

import com.meldalin.app.base.MoveLoginInterface;
import com.meldalin.app.mvp.bean.ActivityInfoData;

public interface MainContract {
    /**
     * The view extends MoveLoginInterface rather than BaseView.
     */
    interface View extends MoveLoginInterface {
        void switchNearby();

        void switchLine();

        void switchUserCenter();

        void hideScanCodeIcon();

        void showOrderTipLayout();

        void showActivity(ActivityInfoData activityInfo);

        void moveToOrderPay();

        void moveToActivityList();
    }

    interface Presenter {
        void getUnfinishOrder();

        void switchToUserCenter();

        void moveToOrderPay();

        void getActivities(Location location);

        void activityAction();
    }
}
