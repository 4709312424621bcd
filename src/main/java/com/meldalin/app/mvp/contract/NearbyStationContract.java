/*
 * The presenter's requestData takes a refresh flag, an mdStr and the coordinates as strings. The
 * view shows hot and nearby StationListInfoBean lists and ends the refresh. It can also start a
 * request itself through requestDataAction.
 */
package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.NearbyStationInfoData;

import java.util.List;

public interface NearbyStationContract {
    interface View extends BaseView {
        void refreshComplete();

        void requestDataAction(boolean isRefresh);

        void showHotStation(List<NearbyStationInfoData.StationListInfoBean> stationList);

        void showNearbyStation(List<NearbyStationInfoData.StationListInfoBean> stationList);
    }

    interface Presenter {
        void requestData(boolean isRefresh, String mdStr, String latitude, String longitude);
    }
}
