/*
 * Shared base for the app's activities: it builds the page's presenter and attaches it before the
 * framework restores state, and it shows toasts and one reusable loading dialog. For the login
 * round trip, loginForResult stores an action tag and opens LoginActivity with request code 100.
 * onActivityResult then hands that tag to loginSuccessAction only when login returns RESULT_OK. On
 * destroy it removes observers registered under the class's simple name, cancels the presenter's
 * subscriptions, detaches the view and drops pending handler messages.
 */
package com.meldalin.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.presenter.MvpBasePresenter;
import com.meldalin.app.mvp.view.activity.LoginActivity;
import com.meldalin.app.utils.DialogUtil;
import com.meldalin.app.utils.ToastUtils;

/**
 * Activity基类：创建并绑定Presenter，提供提示、加载框、页面跳转和登录跳转。
 * 页面销毁时解绑Presenter、取消请求，并移除以类名注册的事件观察者。
 */
public abstract class BaseActivity<P extends MvpBasePresenter> extends AppCompatActivity implements MoveLoginInterface {

    /**
     * 打开登录页的请求码
     */
    protected static final int REQUEST_CODE_LOGIN = 100;

    private P mPresenter;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MaterialDialog progressDialog;

    /**
     * 当前登录请求的动作标识，登录成功后原样交给loginSuccessAction
     */
    private String loginAction = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 先建Presenter：恢复的Fragment可能在super.onCreate中就回调到页面
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 没有Presenter的页面返回null
     */
    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void moveToActivity(Class<?> cls) {
        moveToActivity(null, cls);
    }

    public void moveToActivity(Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(getApplicationContext(), message);
    }

    @Override
    public void showProgressDialog() {
        // Showing a dialog on an activity that is finishing can fail with a window token error, so
        // the call is skipped then.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            // Created on first use and reused by every later call on this page.
            progressDialog = DialogUtil.createLoadingDialog(this, "加载中...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean userHasLogin() {
        // Both the cached user object and a non-empty token are required; a cached user with a
        // blank token counts as logged out.
        return CacheManager.getInstance().getUserInfoData() != null
                && !TextUtils.isEmpty(CacheManager.getInstance().getUserToken());
    }

    @Override
    public void loginAgain() {
        loginForResult("login_again");
    }

    @Override
    public void loginForResult(String action) {
        // Only the latest tag is kept; a second call before the first login returns overwrites it.
        loginAction = action;
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_LOGIN);
    }

    /**
     * 登录成功后回调，action为loginForResult时传入的标识。默认不做处理。
     */
    @Override
    public void loginSuccessAction(String action) {

    }

    @Override
    public void alipaySuccess() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            // Cancelled or failed logins return another result code and trigger nothing.
            loginSuccessAction(loginAction);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面以类名注册的观察者随页面销毁一并移除
        ObservableManager.getInstance().removeObserver(getClass().getSimpleName());
        if (mPresenter != null) {
            mPresenter.onUnsubscribe();
            mPresenter.detachView();
        }
        // Passing null removes every pending callback and message, so nothing posted runs on a
        // destroyed page.
        mHandler.removeCallbacksAndMessages(null);
        closeProgressDialog();
    }
}
