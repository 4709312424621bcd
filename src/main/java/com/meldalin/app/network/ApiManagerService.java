/*
 * Declares the backend endpoints as a Retrofit interface, each returning an RxJava 1 Observable of
 * BaseResultEntity around its payload. POST methods send the map as form fields and GET methods
 * send it as query parameters. Because encoded = true, Retrofit does not URL-encode the map, so
 * values must already be encoded. The relative paths resolve against the Retrofit instance's base
 * URL. Some GETs add Cache-Control headers so an HTTP cache may reuse their responses.
 */
package com.meldalin.app.network;

import com.meldalin.app.mvp.bean.ActivityInfoData;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.bean.AuthResultData;
import com.meldalin.app.mvp.bean.BaseResultEntity;
import com.meldalin.app.mvp.bean.NearbyStationInfoData;
import com.meldalin.app.mvp.bean.OrderDetailData;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.bean.RecommendLineData;
import com.meldalin.app.mvp.bean.RentBikeData;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.bean.ZhiMaResultData;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ApiManagerService {

    /**
     * Void body means only the meta part of the response carries information.
     */
    @FormUrlEncoded
    @POST("sendSms")
    Observable<BaseResultEntity<Void>> sendValidCode(@FieldMap(encoded = true) Map<String, String> requestParam);

    @FormUrlEncoded
    @POST("login")
    Observable<BaseResultEntity<UserInfoData>> userLogin(@FieldMap(encoded = true) Map<String, String> requestParam);

    /**
     * Body is typed Object, so only success or failure matters to callers.
     */
    @FormUrlEncoded
    @POST("logout")
    Observable<BaseResultEntity<Object>> loginOut(@FieldMap(encoded = true) Map<String, String> requestParam);

    /**
     * max-age=1 lets a cache reuse a response for at most one second. This mainly collapses
     * identical requests fired back to back.
     */
    @Headers("Cache-Control: public, max-age=1")
    @GET("appConfig")
    Observable<BaseResultEntity<AppConfigData>> getConfigDataFromServer(@QueryMap(encoded = true) Map<String, String> requestParam);

    @Headers("Cache-Control: public, max-age=1")
    @GET("getUserInfo")
    Observable<BaseResultEntity<UserInfoData>> getUserInfo(@QueryMap(encoded = true) Map<String, String> requestParam);

    @FormUrlEncoded
    @POST("accountRecharge/v2")
    Observable<BaseResultEntity<PaymentResultData>> submitDeposit(@FieldMap(encoded = true) Map<String, String> requestParam);

    /**
     * The payload is the nested UserInfoBean, not the full UserInfoData that login and getUserInfo
     * return.
     */
    @FormUrlEncoded
    @POST("depositRefund/v2")
    Observable<BaseResultEntity<UserInfoData.UserInfoBean>> returnDeposit(@FieldMap(encoded = true) Map<String, String> requestParam);

    @FormUrlEncoded
    @POST("submitZhiMaAuth")
    Observable<BaseResultEntity<AuthResultData>> submitAuth(@FieldMap(encoded = true) Map<String, String> requestParam);

    /**
     * Same one-second cache window as the config request.
     */
    @Headers("Cache-Control: public, max-age=1")
    @GET("getAuthResult")
    Observable<BaseResultEntity<ZhiMaResultData>> queryZhiMaResult(@QueryMap(encoded = true) Map<String, String> requestParam);

    @FormUrlEncoded
    @POST("rentBikeByCode/v2")
    Observable<BaseResultEntity<RentBikeData>> rentBikeByCode(@FieldMap(encoded = true) Map<String, String> requestParam);

    /**
     * Reports a successful unlock to the server, which answers with order info.
     */
    @FormUrlEncoded
    @POST("notify/openSuccess")
    Observable<BaseResultEntity<OrderInfoData>> createOrder(@FieldMap(encoded = true) Map<String, String> requestParam);

    @Headers("Cache-Control: public, max-age=1")
    @GET("getUnfinishTrip")
    Observable<BaseResultEntity<OrderInfoData>> getUnfinishOrder(@QueryMap(encoded = true) Map<String, String> requestParam);

    /**
     * Reports a successful lock to the server; the answer uses the same OrderInfoData type as
     * order creation.
     */
    @FormUrlEncoded
    @POST("notify/closeSuccess")
    Observable<BaseResultEntity<OrderInfoData>> returnBike(@FieldMap(encoded = true) Map<String, String> requestParam);

    @FormUrlEncoded
    @POST("tripPay")
    Observable<BaseResultEntity<PaymentResultData>> orderPay(@FieldMap(encoded = true) Map<String, String> requestParam);

    /**
     * Shares OrderInfoData with returnBike but posts to a separate endpoint.
     */
    @FormUrlEncoded
    @POST("returnDynamicBike")
    Observable<BaseResultEntity<OrderInfoData>> finishTrip(@FieldMap(encoded = true) Map<String, String> requestParam);

    /**
     * No Cache-Control header, so any caching here depends only on what the server sends.
     */
    @GET("activities")
    Observable<BaseResultEntity<ActivityInfoData>> getActivity(@QueryMap(encoded = true) Map<String, String> requestParam);

    /**
     * max-age=300 allows a cached route to be reused for up to five minutes.
     */
    @Headers("Cache-Control: public, max-age=300")
    @GET("recommendRoute")
    Observable<BaseResultEntity<RecommendLineData>> getRecommendLine(@QueryMap(encoded = true) Map<String, String> requestParam);

    /**
     * Cached up to five minutes, like the route request.
     */
    @Headers("Cache-Control: public, max-age=300")
    @GET("recommendStation")
    Observable<BaseResultEntity<NearbyStationInfoData>> getNearbyStation(@QueryMap(encoded = true) Map<String, String> requestParam);

    /**
     * No client cache header; each detail request follows the server's own caching.
     */
    @GET("getTripDetailById")
    Observable<BaseResultEntity<OrderDetailData>> getTripDetail(@QueryMap(encoded = true) Map<String, String> requestParam);

}
