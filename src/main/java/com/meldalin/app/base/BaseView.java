/*
 * Contract every page exposes to presenters for messages, the loading dialog, login state and the
 * Alipay success callback; BaseActivity and BaseFragment implement it.
 */
package com.meldalin.app.base;

/**
 * 所有页面视图的公共接口：提示、加载框、登录状态与支付宝支付结果。
 */
public interface BaseView {

    void showToast(String message);

    void showProgressDialog();

    void closeProgressDialog();

    /**
     * 缓存中存在用户且token不为空时视为已登录
     */
    boolean userHasLogin();

    /**
     * 登录失效后重新打开登录页
     */
    void loginAgain();

    /**
     * 支付宝支付成功回调（AlipayHandler调用）
     */
    void alipaySuccess();
}
