/*
 * Adds tagged login: the tag passed to loginForResult comes back in loginSuccessAction.
 */
package com.meldalin.app.base;

/**
 * 需要带着动作标识去登录的页面：登录成功后以同一标识回调loginSuccessAction。
 */
public interface MoveLoginInterface extends BaseView {

    void loginForResult(String action);

    void loginSuccessAction(String action);
}
