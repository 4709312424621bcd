/*
 * Base callback pair: a typed result on success, a message on failure.
 */
package com.meldalin.app.mvp.listener;

public interface OnResponseListener<T> {
    void requestSuccess(T data);
    void requestFailed(String failedMsg);
}
