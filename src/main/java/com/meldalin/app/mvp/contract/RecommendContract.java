/*
 * The presenter's requestData takes a refresh flag, an mdStr and the coordinates as strings. The
 * view shows RouteListInfoBean lists, ends the refresh, and navigates to login, auth, the auth
 * result or code scanning.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.RouteListInfoBean;

import java.util.List;

public interface RecommendContract {
    interface View extends BaseView {

        void refreshComplete();

        void requestDataAction(boolean isRefresh);

        void showRecommendLine(List<RouteListInfoBean> routeList);

        void moveToLogin();

        void moveToAuth();

        void moveToAuthResult();

        void moveToScanCode();
    }

    interface Presenter {
        void requestData(boolean isRefresh, String mdStr, String latitude, String longitude);

        void moveToScanCode();
    }

}
