/*
 * The presenter loads activities for a Location, as a refresh or not. The view shows the
 * ActivityInfoData and ends the refresh.
 */
package com.meldalin.app.mvp.contract;

import android.location.Location;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.ActivityInfoData;

public interface BusinessListContract {
    interface Presenter {
        void loadActivityList(boolean isRefresh, Location location);
    }

    interface View extends BaseView {
        void showActivity(ActivityInfoData activityInfoData);

        void refreshComplete();
    }
}
