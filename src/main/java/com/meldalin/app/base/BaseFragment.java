/*
 * Base for fragments: it creates and attaches a presenter like BaseActivity does. Toasts, the
 * loading dialog and login requests are forwarded to the host activity when that host is a
 * BaseActivity. Every forward checks the host first, so on a detached fragment or under a
 * different activity the calls do nothing and userHasLogin returns false. Destroying the fragment
 * cancels its subscriptions and removes observers registered under its simple class name.
 */
package com.meldalin.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.presenter.MvpBasePresenter;

/**
 * Fragment基类：创建并绑定Presenter，提供页面跳转。
 * 提示、加载框和登录跳转交给宿主Activity（BaseActivity），登录成功由宿主的loginSuccessAction处理。
 */
public abstract class BaseFragment<P extends MvpBasePresenter> extends Fragment implements BaseView {

    private P mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        super.onCreate(savedInstanceState);
    }

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    /**
     * 宿主Activity，未依附时为null
     */
    private BaseActivity host() {
        // getActivity is read again on each call, so the result follows attach and detach.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void moveToActivity(Class<?> cls) {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), cls));
        }
    }

    @Override
    public void showToast(String message) {
        if (host() != null) {
            host().showToast(message);
        }
    }

    @Override
    public void showProgressDialog() {
        if (host() != null) {
            host().showProgressDialog();
        }
    }

    @Override
    public void closeProgressDialog() {
        if (host() != null) {
            host().closeProgressDialog();
        }
    }

    @Override
    public boolean userHasLogin() {
        return host() != null && host().userHasLogin();
    }

    /**
     * 由宿主Activity打开登录页，登录成功后宿主以action回调loginSuccessAction
     */
    public void loginForResult(String action) {
        if (host() != null) {
            // The host starts the login activity itself, so the result arrives in the host's
            // onActivityResult and is not routed to this fragment.
            host().loginForResult(action);
        }
    }

    @Override
    public void loginAgain() {
        if (host() != null) {
            host().loginAgain();
        }
    }

    @Override
    public void alipaySuccess() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObservableManager.getInstance().removeObserver(getClass().getSimpleName());
        if (mPresenter != null) {
            mPresenter.onUnsubscribe();
            mPresenter.detachView();
        }
    }
}
