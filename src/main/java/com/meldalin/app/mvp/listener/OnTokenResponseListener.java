/*
 * Extends the base callback with loginAgain, which the model classes call on code "201".
 */
package com.meldalin.app.mvp.listener;

public interface OnTokenResponseListener<T> extends OnResponseListener<T> {
    void loginAgain();
}
