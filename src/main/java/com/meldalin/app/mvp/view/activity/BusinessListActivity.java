/*
 * Lists activities in a pull-to-refresh list. The first data comes from the "activity_list" intent
 * string when ActivityInfoData.objectFromData parses it; otherwise BusinessListPresenter loads it
 * with the current location. The presenter delivers results through showActivity and ends a pull
 * refresh through refreshComplete. A tapped item opens WebViewActivity with a URL built from that
 * item's page address and id plus the cached user token.
 */
package com.meldalin.app.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalin.app.R;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.ActivityInfoData;
import com.meldalin.app.mvp.contract.BusinessListContract;
import com.meldalin.app.mvp.presenter.BusinessListPresenter;
import com.meldalin.app.mvp.view.adapter.BusinessListAdapter;
import com.meldalin.app.mvp.view.adapter.OnItemClickListener;
import com.meldalin.app.utils.AppUtils;
import com.meldalin.app.view.SwipePullRefreshRecyclerView;

/**
 * 活动列表界面
 */
public class BusinessListActivity extends BaseToolbarActivity<BusinessListPresenter> implements BusinessListContract.View, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    @BindView(R.id.swipe_refresh_view)
    SwipePullRefreshRecyclerView swipeRefreshView;
    private BusinessListAdapter listAdapter;
    private ActivityInfoData activityData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_list);
        ButterKnife.bind(this);
        setTitle("活动中心");
        swipeRefreshView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new BusinessListAdapter(this, R.layout.item_activity_view);
        listAdapter.setOnItemClickListener(this);
        swipeRefreshView.setOnRefreshListener(this);

        // Parsed extras are shown at once with no load; missing extras or a null parse trigger a
        // load with false, unlike the pull refresh, which passes true.
        if (getIntent() != null && getIntent().getExtras() != null) {
            System.out.println("printL:" + getIntent().getExtras().getString("activity_list"));
            activityData = ActivityInfoData.objectFromData(getIntent().getExtras().getString("activity_list"));
            if (activityData != null) {
                showActivity(activityData);
            } else {
                getPresenter().loadActivityList(false, AppUtils.getLocation(this));
            }

        } else {
            getPresenter().loadActivityList(false, AppUtils.getLocation(this));
        }

    }

    @Override
    protected BusinessListPresenter createPresenter() {
        return new BusinessListPresenter();
    }

    @Override
    public void showActivity(ActivityInfoData data) {
        if (data != null) {
            activityData = data;
            // The adapter is attached only once data arrives; each later call resets the data and
            // attaches the adapter again.
            listAdapter.setActivityData(data.getActivityInfo());
            swipeRefreshView.setAdapter(listAdapter);
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().loadActivityList(true, AppUtils.getLocation(this));
    }

    @Override
    public void refreshComplete() {
        // Calls that arrive while no pull-down is running leave the view unchanged.
        if (swipeRefreshView.isPullDownRefreshing()) {
            swipeRefreshView.setPullDownRefreshComplete();
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        if (activityData != null) {
            // Example: page address P, id 7 and token T give "P?id=7&token=T"; the values are
            // joined as they are, with no encoding.
            String url = activityData.getActivityInfo().get(position).getActivityH5() + "?id=" + activityData.getActivityInfo().get(position).getId() +
                    "&token=" + CacheManager.getInstance().getUserToken();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webUrl", url);
            // These extras tell WebViewActivity to allow refreshing and which page opened it, here
            // "BusinessListActivity".
            intent.putExtra("refresh_enable", true);
            intent.putExtra("from_activity", getClass().getSimpleName());
            startActivity(intent);

        }

    }
}
