/*
 * Holds one route entry read from JSON, with each field bound to its JSON key by @SerializedName,
 * filled by Gson in objectFromData and read or replaced through plain getters and setters.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RouteListInfoBean {


    /**
     * Every field is a String, including the distance, count and favorite ones, so values arrive
     * as the text Gson read, and any numeric or boolean use must parse them first.
     */
    @SerializedName("distanceToRoute")
    private String distanceToRoute;
    @SerializedName("favorite")
    private String favorite;
    @SerializedName("id")
    private String id;
    @SerializedName("routeCityName")
    private String routeCityName;
    @SerializedName("routeName")
    private String routeName;
    @SerializedName("routePictureUrl")
    private String routePictureUrl;
    @SerializedName("routeScenicName")
    private String routeScenicName;
    @SerializedName("stationCount")
    private String stationCount;

    /**
     * Builds a new Gson on each call and maps the JSON keys onto the fields. Keys absent from the
     * JSON leave their fields null, extra keys are ignored, null input returns null, and malformed
     * JSON makes Gson throw JsonSyntaxException.
     */
    public static RouteListInfoBean objectFromData(String str) {

        return new Gson().fromJson(str, RouteListInfoBean.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteScenicName() {
        return routeScenicName;
    }

    public void setRouteScenicName(String routeScenicName) {
        this.routeScenicName = routeScenicName;
    }

    public String getRouteCityName() {
        return routeCityName;
    }

    public void setRouteCityName(String routeCityName) {
        this.routeCityName = routeCityName;
    }

    public String getDistanceToRoute() {
        return distanceToRoute;
    }

    public void setDistanceToRoute(String distanceToRoute) {
        this.distanceToRoute = distanceToRoute;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getRoutePictureUrl() {
        return routePictureUrl;
    }

    public void setRoutePictureUrl(String routePictureUrl) {
        this.routePictureUrl = routePictureUrl;
    }

    public String getStationCount() {
        return stationCount;
    }

    public void setStationCount(String stationCount) {
        this.stationCount = stationCount;
    }
}
