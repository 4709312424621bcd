/*
 * Gson-mapped wrapper holding an md5 string and a list of `RouteListInfoBean` under
 * "routeListInfo". The md5 has only a getter, since Gson writes the field directly.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecommendLineData {

    @SerializedName("md5")
    private String md5;
    @SerializedName("routeListInfo")
    private List<RouteListInfoBean> routeListInfo;

    public static RecommendLineData objectFromData(String str) {

        return new Gson().fromJson(str, RecommendLineData.class);
    }

    public List<RouteListInfoBean> getRouteListInfo() {
        return routeListInfo;
    }

    public void setRouteListInfo(List<RouteListInfoBean> routeListInfo) {
        this.routeListInfo = routeListInfo;
    }

    public String getMd5() {
        return md5;
    }
}
