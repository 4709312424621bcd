package com.meldalin.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.presenter.MvpBasePresenter;
import com.meldalin.app.utils.DialogUtil;
import com.meldalin.app.utils.ToastUtils;

/**
 * Fragment基类：创建并绑定Presenter，提供提示、加载框与页面跳转。
 * 登录跳转交给宿主Activity（BaseActivity），登录成功由宿主的loginSuccessAction处理。
 */
public abstract class BaseFragment<P extends MvpBasePresenter> extends Fragment implements BaseView {

    private P mPresenter;

    private MaterialDialog progressDialog;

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

    public void moveToActivity(Class<?> cls) {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), cls));
        }
    }

    @Override
    public void showToast(String message) {
        if (getActivity() != null) {
            ToastUtils.show(getActivity().getApplicationContext(), message);
        }
    }

    @Override
    public void showProgressDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = DialogUtil.createLoadingDailog(getActivity(), "加载中...");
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
        return CacheManager.getInstance().getUserInfoData() != null
                && !TextUtils.isEmpty(CacheManager.getInstance().getUseToken());
    }

    /**
     * 由宿主Activity打开登录页，登录成功后宿主以action回调loginSuccessAction
     */
    public void loginForResult(String action) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).loginForResult(action);
        }
    }

    @Override
    public void loginAgain() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).loginAgain();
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
        closeProgressDialog();
    }
}
