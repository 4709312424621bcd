/*
 * Adds separate success and failure callbacks for order creation to token-aware responses.
 */
package com.meldalin.app.mvp.listener;

public interface OnOpenLockListener<T> extends OnTokenResponseListener<T> {
    void openLockSuccess(T data);
    void openLockFailed(String failedMsg);
}
