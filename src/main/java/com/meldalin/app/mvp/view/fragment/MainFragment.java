/*
 * Hosts the main menu. Taps on the scan, deposit and help tiles go to MenuPresenter, which calls
 * back one of the MenuContract.View methods, and each of those starts a single activity. For scan
 * and deposit the fragment first reads the auth status from the user info cached in CacheManager,
 * so routing follows whatever that cache holds at the moment of the tap.
 */
package com.meldalin.app.mvp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.R;
import com.meldalin.app.base.BaseFragment;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.contract.MenuContract;
import com.meldalin.app.mvp.presenter.MenuPresenter;
import com.meldalin.app.mvp.view.activity.AuthActivity;
import com.meldalin.app.mvp.view.activity.AuthResultActivity;
import com.meldalin.app.mvp.view.activity.HelpActivity;
import com.meldalin.app.mvp.view.activity.MyDepositActivity;
import com.meldalin.app.mvp.view.activity.ScanCodeActivity;

public class MainFragment extends BaseFragment<MenuPresenter> implements MenuContract.View{


    public static MainFragment newInstance(){
        return new MainFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding before the view is returned wires the @OnClick handler to the three tiles.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick({R.id.scan_code_layout, R.id.my_deposit_layout, R.id.my_help_layout})
    public void onClick(View view) {
        // The status is read again on every tap rather than kept in the fragment, so a change in
        // the cache is seen on the next tap.
        switch (view.getId()) {
            case R.id.scan_code_layout:
                getPresenter().moveToScanCode(getUserAuthStatus());
                break;
            case R.id.my_deposit_layout:
                getPresenter().moveToMyDeposit(getUserAuthStatus());
                break;
            case R.id.my_help_layout:
                getPresenter().moveToMyHelp();
                break;
        }
    }


    @Override
    protected MenuPresenter createPresenter(){
        return new MenuPresenter();
    }

    @Override
    public void moveToScanCode() {
        moveToActivity(ScanCodeActivity.class);
    }

    @Override
    public void moveToDeposit() {
        moveToActivity(MyDepositActivity.class);
    }

    @Override
    public void moveToHelp() {
        moveToActivity(HelpActivity.class);
    }

    @Override
    public void moveToAuth() {
        moveToActivity(AuthActivity.class);
    }

    @Override
    public void moveToAuthResult() {
        moveToActivity(AuthResultActivity.class);
    }

    /**
     * 获取用户授权状态
     */
    private String getUserAuthStatus(){
        // Stays "0" when the cached user info, its user info or its auth info is null, so a user
        // without cached auth data is routed to authentication.
        String authStatus = "0";
        if(CacheManager.getInstance().getUserInfoData() != null && CacheManager.getInstance().getUserInfoData().getUserInfo() != null &&
                 CacheManager.getInstance().getUserInfoData().getUserInfo().getAuthInfo() != null){
            authStatus = CacheManager.getInstance().getUserInfoData().getUserInfo().getAuthInfo().getAuthStatus();
        }
        return authStatus;
    }

}
