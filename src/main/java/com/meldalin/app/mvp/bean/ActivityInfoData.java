/*
 * Gson model for a list of activity banners, each with an id, a large and a small image URL and an
 * H5 link. Both classes parse JSON through objectFromData, which builds a new Gson instance for
 * each call.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Activities list. Null when the "activityInfo" key is missing; Gson does not substitute an empty
 * list.
 */
public class ActivityInfoData {

    @SerializedName("activityInfo")
    private List<ActivityInfoBean> activityInfo;

    public static ActivityInfoData objectFromData(String str) {

        // Gson returns null for a null or empty string and throws JsonSyntaxException for
        // malformed JSON, so callers get either case here.
        return new Gson().fromJson(str, ActivityInfoData.class);
    }

    public List<ActivityInfoBean> getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(List<ActivityInfoBean> activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * Keys missing from the JSON leave the matching field null; Gson sets fields directly, so no
     * setter runs while parsing.
     */
    public static class ActivityInfoBean {

        @SerializedName("id")
        private String id;
        @SerializedName("activityImg")
        private String activityImg;
        @SerializedName("activityImgLittle")
        private String activityImgLittle;
        @SerializedName("activityH5")
        private String activityH5;

        public static ActivityInfoBean objectFromData(String str) {

            return new Gson().fromJson(str, ActivityInfoBean.class);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getActivityImg() {
            return activityImg;
        }

        public void setActivityImg(String activityImg) {
            this.activityImg = activityImg;
        }

        public String getActivityImgLittle() {
            return activityImgLittle;
        }

        public void setActivityImgLittle(String activityImgLittle) {
            this.activityImgLittle = activityImgLittle;
        }

        public String getActivityH5() {
            return activityH5;
        }

        public void setActivityH5(String activityH5) {
            this.activityH5 = activityH5;
        }
    }
}
