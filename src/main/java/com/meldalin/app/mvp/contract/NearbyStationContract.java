package com.meldalin.app.mvp.contract;

import com.meldalin.app.base.BaseView;
import com.meldalin.app.mvp.bean.NearbyStationInfoData;

import java.util.List;

public interface NearbyStationContract {
    interface View extends BaseView {
        void refreshComplement();

        void requestDataAction(boolean arg);

        /**
         * The hot and nearby station lists share the StationListInfoBean element type.
         */
        void showHotStation(List<NearbyStationInfoData.StationListInfoBean> StationList);

        void showNearbyStation(List<NearbyStationInfoData.StationListInfoBean> StationList);
    }

    interface Presenter {
        /**
         * Position is passed as longitude, latitude and cityCode Strings. Swapping the two
         * coordinates still compiles.
         */
        void requestData(final boolean arg, String longitude, String latitude, String cityCode);
    }
}
