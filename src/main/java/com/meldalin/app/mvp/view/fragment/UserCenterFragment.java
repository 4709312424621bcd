/*
 * Runs the user center screen: it shows the cached phone number and sends taps on the deposit,
 * help and exit rows to a UserCenterPresenter. The contract view methods it implements open other
 * activities, show a logout confirmation and broadcast a logout event. The app config is read once
 * in onCreate and decides whether help opens a web page or the built-in help screen. View bindings
 * are made in onCreateView and released in onDestroyView, so the bound views are usable only
 * between those two calls.
 */
package com.meldalin.app.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.R;
import com.meldalin.app.base.BaseFragment;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.contract.UserCenterContract;
import com.meldalin.app.mvp.presenter.UserCenterPresenter;
import com.meldalin.app.mvp.view.activity.AuthActivity;
import com.meldalin.app.mvp.view.activity.AuthResultActivity;
import com.meldalin.app.mvp.view.activity.GreenDepositActivity;
import com.meldalin.app.mvp.view.activity.HelpActivity;
import com.meldalin.app.mvp.view.activity.MainActivity;
import com.meldalin.app.mvp.view.activity.MyDepositActivity;
import com.meldalin.app.mvp.view.activity.WebViewActivity;
import com.meldalin.app.utils.DialogUtil;

public class UserCenterFragment extends BaseFragment<UserCenterPresenter> implements UserCenterContract.View {

    /**
     * Holds the ButterKnife binding made in onCreateView, so onDestroyView can release exactly
     * that binding.
     */
    Unbinder unbinder;
    @BindView(R.id.phone_code_textView)
    TextView phoneCodeTextView;
    @BindView(R.id.line_split_view)
    View lineSplitView;
    /**
     * Snapshot of the cached config taken in onCreate; it may be null, and later cache changes are
     * not seen until the fragment is created again.
     */
    private AppConfigData appConfigData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfigData = CacheManager.getInstance().getAppConfigData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        // Binding must happen before the view is returned, because onResume writes to
        // phoneCodeTextView and needs it set.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing in onResume shows the current cached number each time the screen comes back.
        // Nothing is written when no user info is cached, so the last text stays.
        if (CacheManager.getInstance().getUserInfoData() != null) {
            phoneCodeTextView.setText(CacheManager.getInstance().getUserInfoData().getUserInfo().getPhoneNumber());
        }
    }

    @Override
    protected UserCenterPresenter createPresenter() {
        return new UserCenterPresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields must not be touched until onCreateView binds
        // again.
        unbinder.unbind();
    }

    /**
     * One handler serves all three rows and picks the action by view id.
     */
    @OnClick({R.id.deposit_money_layout, R.id.help_layout, R.id.exit_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.deposit_money_layout:
                // getActivity is null once the fragment is detached, so the tap is ignored then.
                // The cast requires the host to be MainActivity.
                if (getActivity() != null) {
                    getPresenter().moveToMyDeposit(((MainActivity) getActivity()).getCachedUserInfo());
                }
                break;
            case R.id.help_layout:
                getPresenter().moveToMyHelp();
                break;
            case R.id.exit_layout:
                getPresenter().doExitAction();
                break;
        }
    }

    @Override
    public void moveToDeposit() {
        moveToActivity(MyDepositActivity.class);
    }

    @Override
    public void moveToHelp() {
        // The web page opens only when both the config and its H5 page config exist. If either is
        // null, the built-in HelpActivity opens instead.
        if (appConfigData != null && appConfigData.getH5PagesConfig() != null) {
            WebViewActivity.show(getActivity(), appConfigData.getH5PagesConfig().getCenterH5());
        } else {
            moveToActivity(HelpActivity.class);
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
    public void showLoginOutDialog() {
        // The logout request is sent only from inside the dialog callback, so nothing goes to the
        // server when the dialog is only shown.
        DialogUtil.showConfirmDialog(getActivity(), getResources().getString(R.string.login_out_tip), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getPresenter().loginOutAction();
            }
        });
    }

    @Override
    public void loginOutSuccess() {
        // Listeners registered with ObservableManager must use this exact key string to hear about
        // the logout.
        ObservableManager.getInstance().notify("login_out_success");
    }

    @Override
    public void moveGreenDeposit() {
        moveToActivity(GreenDepositActivity.class);
    }
}
