/*
 * Launch screen: on create it sends the cached config's md5 with a config request, then hands
 * control to StartPresenter, which drives the next screen through the View callbacks below. The
 * login route passes the tag "move_to_main_activity" to loginForResult, and loginSuccessAction
 * matches that same tag before continuing to the main screen.
 */
package com.meldalin.app.mvp.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalin.app.R;
import com.meldalin.app.base.BaseActivity;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.contract.StartContract;
import com.meldalin.app.mvp.model.ConfigImpl;
import com.meldalin.app.mvp.presenter.StartPresenter;

/**
 * 启动页：请求应用配置，已登录时先查询未完成订单和用户信息，然后进入首页。
 */
public class StartActivity extends BaseActivity<StartPresenter> implements StartContract.View {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // 带上缓存配置的md5，配置未变化时服务器不必重发
        AppConfigData appConfigData = CacheManager.getInstance().getAppConfigData();
        // An empty md5 is sent when nothing is cached or the cached md5 is empty.
        String md5 = "";
        if (appConfigData != null && !TextUtils.isEmpty(appConfigData.getMd5())) {
            md5 = appConfigData.getMd5();
        }
        new ConfigImpl().getConfigDataFromServer(md5);
        getPresenter().moveToNextActivity();
    }

    @Override
    protected StartPresenter createPresenter() {
        return new StartPresenter();
    }

    @Override
    public void moveToMainActivity() {
        moveToActivity(MainActivity.class);
        // finish() removes the launch screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    @Override
    public void moveToLoginActivity() {
        // This tag must equal the string loginSuccessAction checks, or a successful login will not
        // open the main screen.
        loginForResult("move_to_main_activity");
    }

    @Override
    public void loginSuccessAction(String action) {
        if (action.equals("move_to_main_activity")) {
            moveToMainActivity();
        }
    }
}
