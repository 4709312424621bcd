/*
 * Process-wide singleton that keeps the app configuration, the signed-in user and the current
 * order in memory. The configuration and user are also written to shared preferences as Gson JSON
 * under fixed keys, so loadConfigData and loadUserInfo can restore them on a later start.
 * Recommend-line and nearby-station data are only written and read back as raw JSON strings for
 * callers to parse. loadContext must run before any method that touches preferences, because each
 * of them passes the stored context to SharedPreferenceUtils.
 */
package com.meldalin.app.cache;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.bean.NearbyStationInfoData;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.RecommendLineData;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.utils.SharedPreferenceUtils;

public class CacheManager {

    /**
     * Set only by loadContext; every preference read and write below depends on it.
     */
    private Context context;
    //系统配置
    private AppConfigData appConfigData;
    //用户信息
    private UserInfoData userInfoData;
    //未完成订单信息
    private OrderInfoData orderInfo;

    /**
     * The nested holder class is initialised on the first call, so the single instance is created
     * lazily, and the JVM's class-initialisation rules make that creation thread-safe.
     */
    public static CacheManager getInstance(){
        return CacheManagerHolder.instance;
    }

    private CacheManager(){
    }

    /**
     * Returns this so setup can be chained, for example
     * getInstance().loadContext(ctx).loadConfigData().loadUserInfo().
     */
    public CacheManager loadContext(Context mContext) {
        this.context = mContext;
        return this;
    }

    /**
     * 加载配置数据
     * */
    public CacheManager loadConfigData(){
        String appConfigDataStr = (String) SharedPreferenceUtils.get(context,"app_config_data","");
        // With nothing stored the default "" skips parsing, so appConfigData keeps its current
        // value, which is null on a first run.
        if(!TextUtils.isEmpty(appConfigDataStr)){
            appConfigData = AppConfigData.objectFromData(appConfigDataStr);
        }
        return this;
    }

    public AppConfigData getAppConfigData() {
        return appConfigData;
    }

    public void setAppConfigData(AppConfigData appConfigData) {
        this.appConfigData = appConfigData;
        // The in-memory copy is replaced before the write, so getAppConfigData reflects the new
        // value even before it is persisted.
        SharedPreferenceUtils.put(context,"app_config_data",new Gson().toJson(appConfigData));
    }

    /**
     * 加载用户信息
     * */
    public CacheManager loadUserInfo(){
        String userInfo = (String) SharedPreferenceUtils.get(context,"user_info","");
        // Unlike loadConfigData there is no empty check here, so the stored string, or the ""
        // default, goes straight to objectFromData.
        userInfoData = UserInfoData.objectFromData(userInfo);
        return this;
    }

    public String getUserToken(){
        // Yields "" rather than null when no user is loaded, so callers can use the token without
        // a null check.
        return userInfoData !=null ? userInfoData.getToken() : "" ;
    }
    public UserInfoData getUserInfoData() {
        return userInfoData;
    }

    public void setUserInfoData(UserInfoData userInfoData) {
        this.userInfoData = userInfoData;
        SharedPreferenceUtils.put(context,"user_info",new Gson().toJson(userInfoData));
    }

    public void clearUserInfoData(){
        userInfoData = null;
        // Removing the key makes the next loadUserInfo read the "" default instead of the old
        // user.
        SharedPreferenceUtils.remove(context,"user_info");
    }

    /**
     * 保存推荐线路数据
     * */
    public void cacheRecommendLineData(RecommendLineData recommendLineData){
        SharedPreferenceUtils.put(context,"recommend_line_data",new Gson().toJson(recommendLineData));
    }

    public String getRecommendLineCacheData(){
       // Returns the JSON written by cacheRecommendLineData, or "" if nothing was ever cached.
       return (String) SharedPreferenceUtils.get(context,"recommend_line_data","");
    }

    public void cacheNearbyStationData(NearbyStationInfoData nearbyStationInfoData){
        SharedPreferenceUtils.put(context,"nearby_station_data",new Gson().toJson(nearbyStationInfoData));
    }

    public String getCacheNearbyStationData(){
        return (String) SharedPreferenceUtils.get(context,"nearby_station_data","");
    }

    /**
     * Kept in memory only, so it is gone when the process ends; existUnfinishedOrder depends on it
     * being set again.
     */
    public void saveCurrentOrderInfo(OrderInfoData info) {
        this.orderInfo = info;
    }

    public boolean existUnfinishedOrder() {
        // True from a saveCurrentOrderInfo call with a non-null order until one with null.
        return orderInfo!=null;
    }

    public OrderInfoData getCurrentOrderInfo() {
        return orderInfo;
    }

    private static class CacheManagerHolder{
       private static final CacheManager instance = new CacheManager();
    }
}
