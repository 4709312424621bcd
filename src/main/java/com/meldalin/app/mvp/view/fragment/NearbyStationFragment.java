/*
 * Shows nearby stations in a pull-to-refresh list, or falls back to other stations under a
 * no-station notice. Cached data parsed in onCreate fills the list at once in onCreateView and
 * supplies the md5 sent with requests. onActivityCreated then asks the presenter for fresh data,
 * and the presenter answers through showNearbyStation or showHotStation. onDestroyView drops the
 * adapter, unsubscribes the presenter and unbinds the views, so the adapter and the bound views
 * live only as long as one view.
 */
package com.meldalin.app.mvp.view.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meldalin.app.R;
import com.meldalin.app.base.BaseFragment;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.NearbyStationInfoData;
import com.meldalin.app.mvp.contract.NearbyStationContract;
import com.meldalin.app.mvp.presenter.NearbyStationPresenter;
import com.meldalin.app.mvp.view.adapter.NearbyStationAdapter;
import com.meldalin.app.utils.AppUtils;
import com.meldalin.app.view.SwipePullRefreshRecyclerView;

import java.util.List;

public class NearbyStationFragment extends BaseFragment<NearbyStationPresenter> implements NearbyStationContract.View, SwipeRefreshLayout.OnRefreshListener {
    Unbinder unbinder;
    @BindView(R.id.no_station_layout)
    LinearLayout noStationLayout;
    @BindView(R.id.other_station_textView)
    TextView otherStationTextView;
    @BindView(R.id.swipe_refresh_view)
    SwipePullRefreshRecyclerView swipeRefreshView;
    private NearbyStationAdapter nearbyStationAdapter;
    private NearbyStationInfoData nearbyStationInfoData;
    /**
     * Sent with every request; it stays empty unless cached data supplies one, and only
     * onCreateView assigns it here.
     */
    private String md5String = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed once per fragment instance, so a recreated view shows the same cached object
        // without reading the cache again.
        if (!TextUtils.isEmpty(CacheManager.getInstance().getCacheNearbyStationData())) {
            nearbyStationInfoData = NearbyStationInfoData.objectFromData(CacheManager.getInstance().getCacheNearbyStationData());
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearby, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Made with each view, since onDestroyView drops it.
        nearbyStationAdapter = new NearbyStationAdapter(getActivity(), R.layout.item_nearby_station);
        swipeRefreshView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshView.setOnRefreshListener(this);
        // The cached station list wins; the other-station list is used only when the station list
        // is null, not when it is merely empty.
        if (nearbyStationInfoData != null) {
            // Taken even when the cache holds neither list, so the request still carries the
            // cached md5.
            md5String = nearbyStationInfoData.getMd5();
            if (nearbyStationInfoData.getStationListInfo() != null) {
                showNearbyStation(nearbyStationInfoData.getStationListInfo());
            } else {
                if (nearbyStationInfoData.getOtherStationInfo() != null) {
                    showHotStation(nearbyStationInfoData.getOtherStationInfo());
                }
            }

        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh flag is true exactly when cached data was found in onCreate.
        if (nearbyStationInfoData != null) {
            requestDataAction(true);
        } else {
            requestDataAction(false);
        }
    }

    @Override
    protected NearbyStationPresenter createPresenter() {
        return new NearbyStationPresenter();
    }

    @Override
    public void requestDataAction(boolean isRefresh) {
        // Without a known location the request is still made, with empty strings for latitude and
        // longitude.
        Location currentLocation = AppUtils.getLocation(getContext());
        if (currentLocation != null) {
            getPresenter().requestData(isRefresh, md5String, String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
        } else {
            getPresenter().requestData(isRefresh, md5String, "", "");
        }
    }

    @Override
    public void showNearbyStation(List<NearbyStationInfoData.StationListInfoBean> data) {
        noStationLayout.setVisibility(View.GONE);
        otherStationTextView.setVisibility(View.GONE);
        nearbyStationAdapter.setStationList(data);
        swipeRefreshView.setAdapter(nearbyStationAdapter);
        refreshComplete();
    }

    @Override
    public void showHotStation(List<NearbyStationInfoData.StationListInfoBean> data) {
        noStationLayout.setVisibility(View.VISIBLE);
        otherStationTextView.setVisibility(View.VISIBLE);
        nearbyStationAdapter.setStationList(data);
        swipeRefreshView.setAdapter(nearbyStationAdapter);
        refreshComplete();
    }

    @Override
    public void refreshComplete() {
        // Ends only a pull that is in progress, so it can be called after any load, including one
        // the user did not start.
        if (swipeRefreshView.isPullDownRefreshing()) {
            swipeRefreshView.setPullDownRefreshComplete();
        }
    }

    @Override
    public void onRefresh() {
        // A user pull always asks with the refresh flag set.
        requestDataAction(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        nearbyStationAdapter = null;
        // A reply must not reach the views cleared below; onActivityCreated asks again for the
        // next view.
        getPresenter().onUnsubscribe();
        // The binding throws if unbound twice, so this must run exactly once for each
        // onCreateView.
        unbinder.unbind();
    }


}
