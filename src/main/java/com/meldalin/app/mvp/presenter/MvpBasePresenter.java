/*
 * Holds a nullable view reference between attach and detach, and collects RxJava subscriptions in
 * one CompositeSubscription so they can all be cancelled together.
 */
package com.meldalin.app.mvp.presenter;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter基类：持有视图，并统一管理网络请求的订阅。
 */
public class MvpBasePresenter<V> {

    private V mView;

    private CompositeSubscription mCompositeSubscription;

    public void attachView(V view) {
        this.mView = view;
    }

    public void detachView() {
        this.mView = null;
    }

    /**
     * 页面销毁（detachView）后返回null
     */
    public V getView() {
        return mView;
    }

    public void addSubscription(Subscription subscription) {
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    /**
     * 取消所有进行中的请求。之后再addSubscription会使用新的CompositeSubscription。
     */
    public void onUnsubscribe() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
            // A CompositeSubscription that has been unsubscribed unsubscribes anything added to it
            // at once, so the field is cleared and the next add builds a fresh one.
            mCompositeSubscription = null;
        }
    }
}
