/*
 * Turns a caller's parameter map into a signed request and delivers the result to a
 * ResponseCallback through one shared instance. Each public method passes the params and
 * AppUtils.getHeaderMap() through NativeHelper.generateSignParams, calls the matching
 * ApiManagerService method, then hands the Observable to subscribeObservable. That method runs the
 * request on an I/O thread and sends results to the main thread. It turns transport exceptions
 * into short user messages and splits server replies by meta code: "200" goes to onNext, any other
 * code to onFailed. Code "201" also clears the cached user and re-initialises RetrofitApiManager
 * first. The returned Subscription lets callers cancel.
 */
package com.meldalin.app.network;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.BaseResultEntity;
import com.meldalin.app.utils.AppUtils;
import com.meldalin.app.utils.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetworkRequestManager {

    /**
     * Tag passed to Logger for every error message logged here.
     */
    private final String TAG = "NetworkRequestManager";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe.
     */
    private static class NetworkRequestManagerHolder {
        private static final NetworkRequestManager instance = new NetworkRequestManager();
    }

    private NetworkRequestManager() {
    }

    public static NetworkRequestManager getInstance() {
        return NetworkRequestManagerHolder.instance;
    }

    /**
     * 用户登录
     * *
     */
    public <T> Subscription userLogin(HashMap<String, String> params, final ResponseCallback<T> callback) {
        // The map actually sent is the one generateSignParams returns. The raw Observable means T
        // is not checked against the endpoint payload, UserInfoData here. A wrong T only fails
        // when the caller uses the body.
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .userLogin(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 发送验证码
     **/
    public <T> Subscription sendValidCode(HashMap<String, String> params, final ResponseCallback<T> callback) {
        // The payload type is Void, so onNext can only receive null.
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .sendValidCode(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 请求APP配置数据
     * *
     */
    public <T> Subscription getConfigDataFromServer(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .getConfigDataFromServer(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 请求用户信息数据
     * *
     */
    public <T> Subscription getUserInfo(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .getUserInfo(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 提交押金
     * *
     */
    public <T> Subscription submitDeposit(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .submitDeposit(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 退款用户押金
     * *
     */
    public <T> Subscription returnDeposit(HashMap<String, String> params, final ResponseCallback<T> callback) {
        // The callback type should be UserInfoData.UserInfoBean, which is what this endpoint
        // returns.
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .returnDeposit(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 提交芝麻分授权
     * *
     */
    public <T> Subscription submitAuth(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .submitAuth(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 查询芝麻分授权结果
     * *
     */
    public <T> Subscription queryZhiMaResult(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .queryZhiMaResult(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }


    /**
     * 根据输入的车号查询车辆的信息
     * *
     */
    public <T> Subscription rentBikeByCode(HashMap<String, String> params, final ResponseCallback<T> callback) {
        // Payload is RentBikeData. Like every wrapper here, the caller's map is signed before
        // sending.
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .rentBikeByCode(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 骑车前订单通知
     * *
     */
    public <T> Subscription createOrder(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .createOrder(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 获取未完成的订单
     * *
     */
    public <T> Subscription getUnfinishOrder(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .getUnfinishOrder(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 还车请求
     * *
     */
    public <T> Subscription returnBike(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .returnBike(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 订单支付
     * *
     */
    public <T> Subscription orderPay(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .orderPay(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 动态计费车辆完成订单
     * *
     */
    public <T> Subscription finishTrip(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .finishTrip(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 获取活动信息列表
     * *
     */
    public <T> Subscription getActivity(HashMap<String, String> params, final ResponseCallback<T> callback) {
        // The endpoint sets no client cache header, unlike the route and station requests.
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .getActivity(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 获取骑行建议路线
     * *
     */
    public <T> Subscription getRecommendLine(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .getRecommendLine(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 获取附近推荐的站点以及车数量
     * *
     */
    public <T> Subscription getNearbyStation(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .getNearbyStation(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 获取订单详情
     * *
     */
    public <T> Subscription getTripDetail(HashMap<String, String> params, final ResponseCallback<T> callback) {
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .getTripDetail(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 用户登出
     * *
     */
    public <T> Subscription userLoginOut(HashMap<String, String> params, final ResponseCallback<T> callback) {
        // Calls the loginOut endpoint, whose body is typed Object.
        Observable observable = RetrofitApiManager.getInstance().getApiManagerService()
                .loginOut(NativeHelper.getInstance().generateSignParams(params, AppUtils.getHeaderMap()));
        return subscribeObservable(observable, callback);
    }

    /**
     * 订阅Observable
     */
    private <T> Subscription subscribeObservable(Observable<BaseResultEntity<T>> observable, final ResponseCallback<T> callback) {
        // subscribeOn puts the HTTP call on an I/O thread. unsubscribeOn keeps cancellation off
        // the main thread. observeOn moves onNext, onCompleted and onError onto the Android main
        // thread.
        return observable.
                subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResultEntity<T>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // RxJava 1 calls Subscriber.onStart synchronously inside subscribe(). So
                        // callback.onStart runs on the calling thread before the request starts
                        // and before the Subscription is returned.
                        callback.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // Rx allows only one terminal event, so onCompleted never follows onError.
                        // Code that hides a progress indicator here must also do so in onError.
                        callback.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = "";
                        // Checks go from most to least specific: timeout, no connection, then
                        // HttpException for a non-2xx HTTP status. Anything else, such as a
                        // parsing failure, falls to the generic message with the exception text
                        // appended.
                        if (e instanceof SocketTimeoutException) {
                            errorMsg = "请求超时";
                            System.out.println("e1:" + e.getMessage());
                        } else if (e instanceof ConnectException) {
                            errorMsg = "网络中断，请检查您的网络状态";
                            System.out.println("e:" + e);
                        } else if (e instanceof HttpException) {
                            errorMsg = "网络异常";
                        } else {
                            errorMsg = "错误" + e.getMessage();
                        }
                        Logger.e(TAG, errorMsg);
                        // Callers receive only this message string, never the exception, so they
                        // cannot tell the cases apart except by the text.
                        callback.onError(errorMsg);
                    }

                    @Override
                    public void onNext(BaseResultEntity<T> baseResultEntity) {
                        // When meta is null, neither onNext nor onFailed is called, so the caller
                        // gets only onCompleted.
                        BaseResultEntity.MetaBean metaBean = baseResultEntity.getMeta();
                        if (metaBean != null && metaBean.getCode().equals("200")) {
                            // The body is passed as is, so onNext may receive null if the server
                            // sent no body.
                            callback.onNext(baseResultEntity.getBody());
                        } else if (metaBean != null) {
                            // 201：登录失效，清除用户信息并重新初始化请求
                            if (metaBean.getCode().equals("201")) {
                                // Clearing happens before onFailed. The callback therefore already
                                // sees no cached user, and later requests go through the
                                // re-initialised RetrofitApiManager.
                                CacheManager.getInstance().clearUserInfoData();
                                RetrofitApiManager.getInstance().init();
                            }
                            // Every code other than "200", including "201", reaches onFailed with
                            // the server's code and message.
                            callback.onFailed(metaBean.getCode(), metaBean.getMessage());
                        }
                    }
                });
    }
}
