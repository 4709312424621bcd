/*
 * Holds the app configuration read from JSON by Gson: page address strings, version and update
 * information, a list of pay types, and an md5 string. `objectFromData` and each nested class's
 * own `objectFromData` build a fresh Gson per call. Keys missing from the JSON leave fields null.
 * The version flags are kept as strings and only the exact text "1" counts as true.
 */
package com.meldalin.app.mvp.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigData {

    @SerializedName("h5PagesConfig")
    private H5PagesConfigBean h5PagesConfig;
    @SerializedName("versionConfig")
    private VersionConfigBean versionConfig;
    @SerializedName("md5")
    private String md5;

    /**
     * Null when the JSON has no "payTypeConfig" key. Each element is a `type`/`name` pair.
     */
    @SerializedName("payTypeConfig")
    private List<PayTypeConfigBean> payTypeConfig;

    public static AppConfigData objectFromData(String str) {

        // Gson returns null for empty input and throws JsonSyntaxException for malformed JSON.
        // Unknown keys are skipped and absent ones stay null.
        return new Gson().fromJson(str, AppConfigData.class);
    }

    public H5PagesConfigBean getH5PagesConfig() {
        return h5PagesConfig;
    }

    public void setH5PagesConfig(H5PagesConfigBean h5PagesConfig) {
        this.h5PagesConfig = h5PagesConfig;
    }

    public VersionConfigBean getVersionConfig() {
        return versionConfig;
    }

    public void setVersionConfig(VersionConfigBean versionConfig) {
        this.versionConfig = versionConfig;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<PayTypeConfigBean> getPayTypeConfig() {
        return payTypeConfig;
    }

    public void setPayTypeConfig(List<PayTypeConfigBean> payTypeConfig) {
        this.payTypeConfig = payTypeConfig;
    }

    /**
     * One pay option as two plain strings. Nothing here interprets `type`.
     */
    public static class PayTypeConfigBean {

        @SerializedName("type")
        private String type;
        @SerializedName("name")
        private String name;

        public static PayTypeConfigBean objectFromData(String str) {

            return new Gson().fromJson(str, PayTypeConfigBean.class);
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


    }

    /**
     * Every field stays a raw string. Only `isForceUpdate` and `needUpdate()` turn the two flags
     * into booleans.
     */
    public static class VersionConfigBean {

        @SerializedName("isForcibly")
        private String isForcibly;
        @SerializedName("version")
        private String version;
        @SerializedName("needUpdate")
        private String needUpdate;
        @SerializedName("updateUrl")
        private String updateUrl;
        @SerializedName("desc")
        private String desc;

        public static VersionConfigBean objectFromData(String str) {

            return new Gson().fromJson(str, VersionConfigBean.class);
        }

        public String getIsForcibly() {
            return isForcibly;
        }

        public void setIsForcibly(String isForcibly) {
            this.isForcibly = isForcibly;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getNeedUpdate() {
            return needUpdate;
        }

        public void setNeedUpdate(String needUpdate) {
            this.needUpdate = needUpdate;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public void setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * True only when `isForcibly` is exactly "1". Null, "", "true" and "01" all give false,
         * and the emptiness check runs first so `equals` is never called on null.
         */
        public boolean isForceUpdate () {
            return !TextUtils.isEmpty(isForcibly) && isForcibly.equals("1");
        }

        /**
         * Same rule as `isForceUpdate`, applied to the `needUpdate` field. The method shares the
         * field's name but returns a boolean, while `getNeedUpdate` returns the raw string.
         */
        public boolean needUpdate () {
            return !TextUtils.isEmpty(needUpdate) && needUpdate.equals("1");
        }
    }

    /**
     * Six string fields filled from the matching JSON keys. No check is made on their form.
     */
    public static class H5PagesConfigBean {
        @SerializedName("bikeReturnH5")
        private String bikeReturnH5;

        @SerializedName("rentBikeH5")
        private String rentBikeH5;
        @SerializedName("contactUsH5")
        private String contactUsH5;
        @SerializedName("helpH5")
        private String helpH5;
        @SerializedName("routeDetailAddress")
        private String routeDetailAddress;
        @SerializedName("centerH5")
        private String centerH5;

        public static H5PagesConfigBean objectFromData(String str) {

            return new Gson().fromJson(str, H5PagesConfigBean.class);
        }

        public String getBikeReturnH5() {
            return bikeReturnH5;
        }

        public void setBikeReturnH5(String bikeReturnH5) {
            this.bikeReturnH5 = bikeReturnH5;
        }

        public String getRentBikeH5() {
            return rentBikeH5;
        }

        public void setRentBikeH5(String rentBikeH5) {
            this.rentBikeH5 = rentBikeH5;
        }

        public String getContactUsH5() {
            return contactUsH5;
        }

        public void setContactUsH5(String contactUsH5) {
            this.contactUsH5 = contactUsH5;
        }

        /**
         * `helpH5` has a getter but no setter. Gson still fills it because it writes fields
         * directly.
         */
        public String getHelpH5() {
            return helpH5;
        }

        public String getRouteDetailAddress() {
            return routeDetailAddress;
        }

        public void setRouteDetailAddress(String routeDetailAddress) {
            this.routeDetailAddress = routeDetailAddress;
        }

        public String getCenterH5() {
            return centerH5;
        }

        public void setCenterH5(String centerH5) {
            this.centerH5 = centerH5;
        }
    }
}
