/*
 * Hosts three bottom tabs, backed by RecommendFragment, NearbyStationFragment and
 * UserCenterFragment, in one container and reacts to presenter results and app-wide events. The
 * fragments stay in fragmentList by index and are switched by hide/show, so each keeps its state;
 * the selected index survives recreation through the saved state. On its first start, the activity
 * offers any app update from the cached config and asks the presenter for an unfinished order and
 * for activity data. It then shows an order banner and an activity dialog from those results.
 * Login, logout and order events from ObservableManager refresh the banner, return to the first
 * tab or fetch the order again.
 */
package com.meldalin.app.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.meldalin.app.R;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.ActivityShowDialog;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.events.Observer;
import com.meldalin.app.mvp.bean.ActivityInfoData;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.contract.MainContract;
import com.meldalin.app.mvp.presenter.MainPresenter;
import com.meldalin.app.mvp.view.fragment.NearbyStationFragment;
import com.meldalin.app.mvp.view.fragment.RecommendFragment;
import com.meldalin.app.mvp.view.fragment.UserCenterFragment;
import com.meldalin.app.rxdownload.DownloadApkManager;
import com.meldalin.app.utils.AppUtils;
import com.meldalin.app.utils.DialogUtil;

import java.util.ArrayList;

public class MainActivity extends BaseToolbarActivity<MainPresenter> implements MainContract.View, Observer {


    /**
     * Tab labels whose selected state marks the active tab; each switch method selects exactly one
     * of the three.
     */
    @BindView(R.id.line_imageView)
    TextView lineImageView;
    @BindView(R.id.station_imageView)
    TextView stationImageView;
    @BindView(R.id.user_center_imageView)
    TextView userCenterImageView;
    @BindView(R.id.order_status_textView)
    TextView orderStatusTextView;
    /**
     * Banner for an unfinished order, visible only on tab 0 when the cache holds such an order
     * with order info.
     */
    @BindView(R.id.order_layout)
    LinearLayout orderLayout;

    private FragmentManager fragmentManager;
    /**
     * Index into fragmentList of the visible tab, from 0 to 2. It is also the fragment's tag and
     * the value written to the saved state.
     */
    private int currentIndex = 0;
    /**
     * The fragment hidden at the next switch; it starts as a placeholder that was never added.
     */
    private Fragment currentFragment = new Fragment();
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it stays 0 until
     * then, so the first press always only warns.
     */
    private long mExitTime;
    /**
     * Makes the update check and the two presenter requests in onStart run once per activity
     * instance, not on every return to the foreground.
     */
    private boolean hasRequestData = false;
    private ActivityInfoData activityData;
    private MaterialDialog progressDialog;
    /**
     * Created on first use and reused for later activity data.
     */
    private ActivityShowDialog activityShowDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setNavigationIcon(null);
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the visited tabs, tagged "0", "1" and
        // "2" by showFragment(). They are looked up again instead of creating duplicates; a tab
        // never visited is created anew.
        if (savedInstanceState != null) {
            // Falls back to tab 0 when the key is missing.
            currentIndex = savedInstanceState.getInt("STATE_FRAGMENT_SHOW", 0);
            fragmentList.clear();
            Fragment line = fragmentManager.findFragmentByTag("0");
            Fragment nearby = fragmentManager.findFragmentByTag("1");
            Fragment userCenter = fragmentManager.findFragmentByTag("2");
            fragmentList.add(line != null ? line : new RecommendFragment());
            fragmentList.add(nearby != null ? nearby : new NearbyStationFragment());
            fragmentList.add(userCenter != null ? userCenter : new UserCenterFragment());
            restoreFragment();
        } else {
            fragmentList.add(new RecommendFragment());
            fragmentList.add(new NearbyStationFragment());
            fragmentList.add(new UserCenterFragment());
            // Selects tab 0 and, through showFragment, adds its fragment to the container.
            switchLine();

        }
        // Registered under this class's simple name for four keys; handlerEvent dispatches on the
        // same keys.
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "login_out_success", this);
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "exist_order_need_finish", this);
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "no_order_need_finish", this);
        ObservableManager.getInstance().registerObserver(getClass().getSimpleName(), "login_in_success", this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("onStart");
        //APP版本升级
        if (!hasRequestData) {
            if (CacheManager.getInstance().getAppConfigData() != null && CacheManager.getInstance().getAppConfigData().getVersionConfig() != null) {
                // The callback runs when the user accepts the update: it reuses one loading dialog
                // and starts the download with updateHandler receiving its progress.
                DialogUtil.showUpdateDialog(this, CacheManager.getInstance().getAppConfigData().getVersionConfig(), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        if (progressDialog == null) {
                            progressDialog = DialogUtil.createLoadingDialog(MainActivity.this, "正在下载中...");
                            // Not cancelable, so the user cannot dismiss it while the download
                            // runs; only message 2 in updateHandler closes it.
                            progressDialog.setCancelable(false);
                        }
                        progressDialog.setContent("正在下载中...");
                        progressDialog.show();
                        //下载新版本
                        new DownloadApkManager(updateHandler).download(CacheManager.getInstance().getAppConfigData().getVersionConfig().getUpdateUrl());
                    }
                });
            }
            // These requests are sent whether or not the update dialog was shown.
            getPresenter().getUnfinishOrder();
            getPresenter().getActivities(AppUtils.getLocation(this));
            // Set regardless of the outcome, so failed requests are not retried while this
            // instance lives.
            hasRequestData = true;
        }

    }

    /**
     * Built with the looper of the thread that constructs the activity, the main thread, so
     * download messages change the dialog on the UI thread. Message 1 appends its obj to the
     * progress text, message 2 dismisses the dialog, and other values are ignored.
     */
    Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1: //下载中
                    if (progressDialog != null) {
                        progressDialog.setContent("已下载" + message.obj);
                    }
                    break;
                case 2: //下载完成
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });


    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown; exit() alone decides what a back press does.
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exit();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void exit() {
        // Example: with mExitTime 0, a press at 10000 gives 10000 > 2000, so it shows the hint and
        // stores 10000; a press at 11500 gives 1500 and exits; a press at 12500 instead gives 2500
        // and warns again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            showToast("再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            // Moves to the home screen before the process is killed.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    @OnClick({R.id.line_LinearLayout, R.id.nearby_LinearLayout, R.id.user_center_LinearLayout, R.id.order_layout, R.id.right_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.right_imageView:
                getPresenter().activityAction();
                break;
            case R.id.line_LinearLayout:
                switchLine();
                break;
            case R.id.nearby_LinearLayout:
                switchNearby();
                break;
            case R.id.user_center_LinearLayout:
                // The user-center tab goes through the presenter rather than calling
                // switchUserCenter directly; restoreFragment does the same.
                getPresenter().switchToUserCenter();
                break;
            case R.id.order_layout:
                getPresenter().moveToOrderPay();
                break;
        }
    }

    @Override
    public void switchLine() {
        setTitle(getString(R.string.app_name));
        // Only tab 0 shows the right image view and can show the order banner.
        showRightImageView(true);
        currentIndex = 0;
        lineImageView.setSelected(true);
        stationImageView.setSelected(false);
        userCenterImageView.setSelected(false);
        showFragment();
        showOrderTipLayout();
    }

    @Override
    public void switchNearby() {
        setTitle("附近站点");
        showRightImageView(false);
        currentIndex = 1;
        lineImageView.setSelected(false);
        stationImageView.setSelected(true);
        userCenterImageView.setSelected(false);
        orderLayout.setVisibility(View.GONE);
        showFragment();

    }

    @Override
    public void switchUserCenter() {
        setTitle("我的");
        showRightImageView(false);
        currentIndex = 2;
        lineImageView.setSelected(false);
        stationImageView.setSelected(false);
        userCenterImageView.setSelected(true);
        showFragment();
        orderLayout.setVisibility(View.GONE);
    }

    @Override
    public void showOrderTipLayout() {
        // The order's description becomes the banner text.
        if (currentIndex == 0 && CacheManager.getInstance().existUnfinishedOrder() && CacheManager.getInstance().getCurrentOrderInfo().getOrderInfo()!=null) {
            orderLayout.setVisibility(View.VISIBLE);
            orderStatusTextView.setText(CacheManager.getInstance().getCurrentOrderInfo().getOrderInfo().getOrderDesc());
        } else {
            orderLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void moveToOrderPay() {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", "");
        moveToActivity(bundle, OrderPayActivity.class);
    }

    @Override
    public void hideScanCodeIcon() {
        // Broadcasts to every observer of this key, including this activity, whose handlerEvent
        // then refreshes the order banner.
        ObservableManager.getInstance().notify("exist_order_need_finish");
    }

    @Override
    public void showActivity(ActivityInfoData data) {
        if (data != null) {
            if (data.getActivityInfo().size() > 0) {
                // While the update dialog is showing, the activity dialog is skipped and
                // activityData is left unchanged, so moveToActivityList then sends the earlier
                // data or none. Only the first activity item is shown.
                if (DialogUtil.mVersionUpdateDialog == null || !DialogUtil.mVersionUpdateDialog.isShowing()) {
                    if (activityShowDialog == null) {
                        activityShowDialog = new ActivityShowDialog(this);
                    }
                    activityShowDialog.loadPic(data.getActivityInfo().get(0));
                    this.activityData = data;
                }
            }
        }

    }

    @Override
    public void moveToActivityList() {
        Bundle bundle = new Bundle();
        // With no data, the activity_list key is left out of the bundle entirely.
        if (activityData != null) {
            String data = new Gson().toJson(activityData);
            bundle.putString("activity_list", data);
        }
        moveToActivity(bundle, BusinessListActivity.class);
    }

    /**
     * 显示Fragment
     */
    private void showFragment() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The first visit to a tab adds its fragment tagged with currentIndex, the tag that
        // onCreate looks up later; after that the fragment is only shown. Example: going from 0 to
        // 1 the first time hides 0 and adds 1 as "1"; going back hides 1 and shows 0. Choosing the
        // current tab again hides and shows the same fragment in one transaction.
        if (!fragmentList.get(currentIndex).isAdded() && (currentFragment != null)) {
            ft.hide(currentFragment)
                    .add(R.id.contentFrame, fragmentList.get(currentIndex), currentIndex + "");
        } else {
            if (currentFragment != null) {
                ft.hide(currentFragment)
                        .show(fragmentList.get(currentIndex));
            }
        }
        currentFragment = fragmentList.get(currentIndex);
        // Allowing state loss lets a switch that an event triggers after onSaveInstanceState
        // commit without throwing.
        ft.commitAllowingStateLoss();
    }

    /**
     * 页面被回收后切换Fragment
     */
    private void restoreFragment() {
        // Reapplies visibility to the restored fragments (a tab never visited is added on its first
        // visit), then runs the matching tab switch so the title, selection state and banner match
        // currentIndex.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            if (i == currentIndex) {
                currentFragment = fragmentList.get(i);
                ft.show(currentFragment);
            } else if (fragmentList.get(i).isAdded()) {
                ft.hide(fragmentList.get(i));
            }
        }
        ft.commit();
        switch (currentIndex) {
            case 0:
                switchLine();
                break;
            case 1:
                switchNearby();
                break;
            case 2:
                // Uses the same path as a click on the user-center tab.
                getPresenter().switchToUserCenter();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("STATE_FRAGMENT_SHOW", currentIndex);
    }

    /**
     * Returns null when either the user data or its user info is missing from the cache.
     */
    public UserInfoData.UserInfoBean getCachedUserInfo() {
        return (CacheManager.getInstance().getUserInfoData() != null && CacheManager.getInstance().getUserInfoData().getUserInfo() != null) ? CacheManager.getInstance().getUserInfoData().getUserInfo() : null;
    }

    @Override
    public void loginSuccessAction(String action) {

        // move_to_scan_code is passed on to that key's observers, move_to_user_center switches
        // tabs, and any other action is ignored.
        if (action.equals("move_to_scan_code")) {
            ObservableManager.getInstance().notify("move_to_scan_code");
        } else if (action.equals("move_to_user_center")) {
            switchUserCenter();
        }
    }

    @Override
    public void handlerEvent(String key, Object[] args) {
        // Logout returns to tab 0, both order keys refresh the banner, and login fetches the
        // unfinished order again.
        switch (key) {
            case "login_out_success":
                System.out.println("login_out");
                switchLine();
                break;
            case "exist_order_need_finish":
                showOrderTipLayout();
                break;
            case "no_order_need_finish":
                showOrderTipLayout();
                break;
            case "login_in_success":
                getPresenter().getUnfinishOrder();
                break;
        }
    }
}
