/*
 * Receives NetworkRequestManager results: onStart, then onNext or onFailed per reply and
 * onCompleted, or onError alone.
 */
package com.meldalin.app.network;

public interface ResponseCallback<T> {

    /**
     * 请求开始
     */
    void onStart();

    /**
     * 请求完成
     */
    void onCompleted();

    /**
     * 请求出错（超时、网络中断等）
     */
    void onError(String msg);

    /**
     * 请求错误处理
     */
    void onFailed(String errorCode, String msg);

    /**
     * 请求成功
     */
    void onNext(T body);
}
