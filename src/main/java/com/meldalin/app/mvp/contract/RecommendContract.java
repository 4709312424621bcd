package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.RouteListInfoBean;

import java.util.List;

public interface RecommendContract {
    interface View extends BaseView {

        void refreshComplement();

        void requestDataAction(boolean arg);

        void showRecommendLine(List<RouteListInfoBean> routeList);

        void moveToLogin();

        void moveToAuth();

        void moveToAuthResult();

        void moveToScanCode();
    }

    interface Presenter {
        /**
         * Same String parameter order as NearbyStationContract.requestData: longitude, latitude,
         * cityCode.
         */
        void requestData(final boolean arg, String longitude, String latitude, String cityCode);

        /**
         * Both Presenter and View declare moveToScanCode, so the two are separate calls.
         */
        void moveToScanCode();
    }

}
