/*
 * Adds a no-data success callback, fired after a deposit return, to token-aware responses.
 */
package com.meldalin.app.mvp.listener;

public interface OnDepositListener<T> extends OnTokenResponseListener<T> {
    void returnDepositSuccess();
}
