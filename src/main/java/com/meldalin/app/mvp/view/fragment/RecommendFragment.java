/*
 * Shows recommended routes in a pull-to-refresh list, with a scan-code button whose visibility
 * follows app events. On attach it reads the app config and registers for four event tags. Cached
 * route data parsed in onCreate is shown in onCreateView and supplies the md5 sent with requests,
 * which start in onActivityCreated and on each pull. A row tap opens a route detail web page built
 * from the config. The moveTo methods open the auth, auth result or scan screens, or start login
 * through MainActivity.
 */
package com.meldalin.app.mvp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meldalin.app.R;
import com.meldalin.app.base.BaseFragment;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.events.Observer;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.bean.RecommendLineData;
import com.meldalin.app.mvp.bean.RouteListInfoBean;
import com.meldalin.app.mvp.contract.RecommendContract;
import com.meldalin.app.mvp.presenter.RecommendPresenter;
import com.meldalin.app.mvp.view.activity.AuthActivity;
import com.meldalin.app.mvp.view.activity.AuthResultActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.ScanCodeActivity;
import com.meldalin.app.mvp.view.activity.WebViewActivity;
import com.meldalin.app.mvp.view.adapter.OnItemClickListener;
import com.meldalin.app.mvp.view.adapter.RecommendAdapter;
import com.meldalin.app.utils.AppUtils;
import com.meldalin.app.view.SwipePullRefreshRecyclerView;

import java.util.List;

public class RecommendFragment extends BaseFragment<RecommendPresenter> implements RecommendContract.View, SwipeRefreshLayout.OnRefreshListener, Observer, OnItemClickListener {
    Unbinder unbinder;
    @BindView(R.id.swipe_refresh_view)
    SwipePullRefreshRecyclerView swipeRefreshView;
    @BindView(R.id.scan_code_imageView)
    ImageView scanCodeImageView;
    private RecommendAdapter recommendAdapter;
    private RecommendLineData recommendLineData;
    private String md5String = "";
    private AppConfigData appConfigData;
    /**
     * Holds the same list given to the adapter, so onItemClick can find the tapped route's id by
     * position.
     */
    private List<RouteListInfoBean> dataList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read once per attach; later changes to the cached config are not seen until the fragment
        // attaches again.
        appConfigData = CacheManager.getInstance().getAppConfigData();
        // Each registration is keyed by this class's simple name plus a tag; handlerEvent switches
        // on the same four tags.
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "login_out_success", this);
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "exist_order_need_finish", this);
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "no_order_need_finish", this);
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "move_to_scan_code", this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed once per instance; recreated views reuse this object.
        if (!TextUtils.isEmpty(CacheManager.getInstance().getRecommendLineCacheData())) {
            recommendLineData = RecommendLineData.objectFromData(CacheManager.getInstance().getRecommendLineCacheData());
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Made with each view, since onDestroyView drops it.
        recommendAdapter = new RecommendAdapter(getContext(), R.layout.item_recommend_line);
        recommendAdapter.setOnItemClickListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        // showRecommendLine runs before md5String is taken, so a cache whose route list is null
        // still provides its md5 and just leaves the list empty.
        if (recommendLineData != null) {
            showRecommendLine(recommendLineData.getRouteListInfo());
            md5String = recommendLineData.getMd5();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh flag is true exactly when cached route data exists.
        if (recommendLineData != null) {
            requestDataAction(true);
        } else {
            requestDataAction(false);
        }
    }

    @Override
    protected RecommendPresenter createPresenter() {
        return new RecommendPresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recommendAdapter = null;
        // A reply must not reach the views cleared below; onActivityCreated asks again for the
        // next view.
        getPresenter().onUnsubscribe();
        unbinder.unbind();
    }

    @OnClick(R.id.scan_code_imageView)
    public void onViewClicked() {
        // With an activity attached, the presenter decides where the tap leads.
        if (getActivity() != null) {
            getPresenter().moveToScanCode();
        } else {
            moveToActivity(ScanCodeActivity.class);
        }
    }

    @Override
    public void showRecommendLine(List<RouteListInfoBean> data) {
        // A null adapter (after onDestroyView) or a null list leaves the list unchanged, but the
        // pull indicator is still ended below.
        if (recommendAdapter != null && data != null) {
            dataList = data;
            recommendAdapter.setRouteListInfo(data);
            // The layout manager is set here rather than in onCreateView, so a new one is attached
            // each time data arrives.
            swipeRefreshView.setLayoutManager(new LinearLayoutManager(getContext()));
            swipeRefreshView.setAdapter(recommendAdapter);
        }
        refreshComplete();
    }

    @Override
    public void requestDataAction(boolean isRefresh) {
        // Without a known location the request still goes out, with empty latitude and longitude
        // strings.
        Location currentLocation = AppUtils.getLocation(getContext());
        if (currentLocation != null) {
            getPresenter().requestData(isRefresh, md5String, String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
        } else {
            getPresenter().requestData(isRefresh, md5String, "", "");
        }
    }

    @Override
    public void refreshComplete() {
        // Ends only a pull that is in progress.
        if (swipeRefreshView.isPullDownRefreshing()) {
            swipeRefreshView.setPullDownRefreshComplete();
        }
    }

    @Override
    public void moveToAuth() {
        moveToActivity(AuthActivity.class);
    }

    @Override
    public void moveToAuthResult() {
        moveToActivity(AuthResultActivity.class);
    }

    @Override
    public void moveToScanCode() {
        moveToActivity(ScanCodeActivity.class);
    }

    @Override
    public void moveToLogin() {
        // The tag passed is the same move_to_scan_code event handled in handlerEvent below.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).loginForResult("move_to_scan_code");
        }
    }

    @Override
    public void onRefresh() {
        requestDataAction(true);
    }

    @Override
    public void handlerEvent(String eventTag, Object[] params) {
        // Logging out or having no open order shows the scan button. An existing open order hides
        // it. Without a view (destroyed, still attached) there is no button to change.
        switch (eventTag) {
            case "login_out_success":
            case "no_order_need_finish":
                if (scanCodeImageView != null) {
                    scanCodeImageView.setVisibility(View.VISIBLE);
                }
                break;
            case "exist_order_need_finish":
                if (scanCodeImageView != null) {
                    scanCodeImageView.setVisibility(View.GONE);
                }
                break;
            case "move_to_scan_code":
                // The scan event is acted on only while an activity is attached.
                if (getActivity() != null) {
                    getPresenter().moveToScanCode();
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Nothing opens unless the config carries a route detail address.
        if (appConfigData != null && appConfigData.getH5PagesConfig() != null && appConfigData.getH5PagesConfig().getRouteDetailAddress() != null) {
            // For a detail address A, route id 12 and token T, the page is A?routerId=12&token=T;
            // dataList lines up with the adapter's rows because both were set together.
            String routeWebUrl = appConfigData.getH5PagesConfig().getRouteDetailAddress() + "?routerId=" + dataList.get(position).getId() + "&token=" + CacheManager.getInstance().getUserToken();
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("webUrl", routeWebUrl);
            // The extras use plain string keys that the receiving activity must read under the
            // same names.
            intent.putExtra("refresh_enable", false);
            intent.putExtra("from_activity", getClass().getSimpleName());
            startActivity(intent);
        }
    }

}
