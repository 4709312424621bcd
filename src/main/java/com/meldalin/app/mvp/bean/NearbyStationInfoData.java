/*
 * Gson-mapped result holding an md5 string and two station lists, "stationListInfo" and
 * "otherStationInfo", which share the element type `StationListInfoBean`. Each station keeps its
 * fields as raw strings, except the price getter, which returns styled text built with Android's
 * HTML parser. The raw price string is set only by Gson or `setUnitPrice` and is never returned
 * as-is.
 */
package com.meldalin.app.mvp.bean;

import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NearbyStationInfoData {

    @SerializedName("md5")
    private String md5;
    @SerializedName("stationListInfo")
    private List<StationListInfoBean> stationListInfo;
    /**
     * Same element type as `stationListInfo`, so both lists are handled with the same getters.
     * Each is null if its key is absent.
     */
    @SerializedName("otherStationInfo")
    private List<StationListInfoBean> otherStationInfo;

    public static NearbyStationInfoData objectFromData(String str) {

        return new Gson().fromJson(str, NearbyStationInfoData.class);
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<StationListInfoBean> getStationListInfo() {
        return stationListInfo;
    }

    public void setStationListInfo(List<StationListInfoBean> stationListInfo) {
        this.stationListInfo = stationListInfo;
    }

    public List<StationListInfoBean> getOtherStationInfo() {
        return otherStationInfo;
    }

    public void setOtherStationInfo(List<StationListInfoBean> otherStationInfo) {
        this.otherStationInfo = otherStationInfo;
    }

    public static class StationListInfoBean {

        @SerializedName("stationId")
        private String stationId;
        /**
         * Kept as text; no number parsing or unit handling happens here.
         */
        @SerializedName("distance")
        private String distance;
        @SerializedName("unitPrice")
        private String unitPrice;
        @SerializedName("stationName")
        private String stationName;
        @SerializedName("stationAddress")
        private String stationAddress;
        @SerializedName("stationPictureUrl")
        private String stationPictureUrl;
        @SerializedName("stationPhoneNumber")
        private String stationPhoneNumber;
        /**
         * List of plain strings, null when the key is absent.
         */
        @SerializedName("stationDescribe")
        private List<String> stationDescribe;

        public static StationListInfoBean objectFromData(String str) {

            return new Gson().fromJson(str, StationListInfoBean.class);
        }

        public String getStationId() {
            return stationId;
        }

        public void setStationId(String stationId) {
            this.stationId = stationId;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        // everything after the first three characters is shown in bold
        public Spanned getUnitPrice() {
            // Strings under three characters come back unstyled, and a missing price as empty
            // text. For "abc123", "abc" stays plain and "123" is bold; exactly three characters
            // gives an empty bold run.
            Spanned text;
            if (TextUtils.isEmpty(unitPrice) || unitPrice.length() < 3) {
                text = new SpannableString(unitPrice == null ? "" : unitPrice);
            } else {
                // The whole string is passed to the HTML parser, so any tags or entities already
                // in the price are interpreted too. For example, "&amp;" inside it comes out as
                // "&".
                String desc = unitPrice.substring(0, 3) + "<b>" + unitPrice.substring(3, unitPrice.length()) + "</b>";
                // API 24 and later takes the flags overload with legacy mode. Older devices use
                // the one-argument form. Both turn the `<b>` span into bold styling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    text = Html.fromHtml(desc, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    text = Html.fromHtml(desc);
                }
            }
            return text;
        }

        public void setUnitPrice(String unitPrice) {
            this.unitPrice = unitPrice;
        }

        public String getStationName() {
            return stationName;
        }

        public void setStationName(String stationName) {
            this.stationName = stationName;
        }

        public String getStationAddress() {
            return stationAddress;
        }

        public void setStationAddress(String stationAddress) {
            this.stationAddress = stationAddress;
        }

        public String getStationPictureUrl() {
            return stationPictureUrl;
        }

        public void setStationPictureUrl(String stationPictureUrl) {
            this.stationPictureUrl = stationPictureUrl;
        }

        public String getStationPhoneNumber() {
            return stationPhoneNumber;
        }

        public void setStationPhoneNumber(String stationPhoneNumber) {
            this.stationPhoneNumber = stationPhoneNumber;
        }

        public List<String> getStationDescribe() {
            return stationDescribe;
        }

        public void setStationDescribe(List<String> stationDescribe) {
            this.stationDescribe = stationDescribe;
        }
    }
}
