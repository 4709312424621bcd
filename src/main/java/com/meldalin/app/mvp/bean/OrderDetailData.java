/*
 * Gson-mapped order summary whose plain fields are returned as received. The rental and return
 * points come back as SpannableStringBuilder, built with `AppUtils.setTextViewContextColor` from a
 * two-character prefix plus the value, or "无" when empty. The activity flag is turned into a
 * boolean by comparing it with "1".
 */
package com.meldalin.app.mvp.bean;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meldalin.app.utils.AppUtils;

public class OrderDetailData {

    @SerializedName("merchantImageUrl")
    private String merchantImageUrl;
    @SerializedName("cycleBeginsStr")
    private String cycleBeginsStr;
    @SerializedName("totalTime")
    private String totalTime;
    @SerializedName("carRentalPoint")
    private String carRentalPoint;
    @SerializedName("returnCarPoint")
    private String returnCarPoint;
    @SerializedName("isShowActive")
    private String isShowActive;
    @SerializedName("activeContent")
    private String activeContent;

    public static OrderDetailData objectFromData(String str) {

        return new Gson().fromJson(str, OrderDetailData.class);
    }

    public String getMerchantImageUrl() {
        return merchantImageUrl;
    }

    public void setMerchantImageUrl(String merchantImageUrl) {
        this.merchantImageUrl = merchantImageUrl;
    }

    public String getCycleBeginsStr() {
        return cycleBeginsStr;
    }

    public void setCycleBeginsStr(String cycleBeginsStr) {
        this.cycleBeginsStr = cycleBeginsStr;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    // the two-character prefix is highlighted
    public SpannableStringBuilder getCarRentalPoint() {
        SpannableStringBuilder text;
        // Null or empty falls back to "租：无", so the result always has text and the prefix range
        // 0–2 always exists.
        if (TextUtils.isEmpty(carRentalPoint)) {
            // The range 0 to 2 covers exactly the two characters "租：". A longer prefix would need
            // a new end index.
            text = AppUtils.setTextViewContextColor("租：无",0,2, Color.parseColor("#ff9d59"));
        } else {
            text = AppUtils.setTextViewContextColor("租：" + carRentalPoint,0,2, Color.parseColor("#ff9d59"));
        }
        return text;
    }

    public void setCarRentalPoint(String carRentalPoint) {
        this.carRentalPoint = carRentalPoint;
    }

    public SpannableStringBuilder getReturnCarPoint() {
        SpannableStringBuilder text;
        // Same fallback as the rental point, with the prefix "还：". The range 0 to 2 again spans
        // just those two characters.
        if (TextUtils.isEmpty(returnCarPoint)) {
            text = AppUtils.setTextViewContextColor("还：无",0,2, Color.parseColor("#ff9d59"));

        } else {
            text = AppUtils.setTextViewContextColor("还：" + returnCarPoint,0,2, Color.parseColor("#ff9d59"));

        }
        return text;
    }

    public void setReturnCarPoint(String returnCarPoint) {
        this.returnCarPoint = returnCarPoint;
    }

    public boolean getIsShowActive () {
        // The literal comes first, so a null `isShowActive` gives false instead of throwing. Only
        // exact "1" is true.
        return "1".equals(isShowActive);
    }

    public void setIsShowActive(String isShowActive) {
        this.isShowActive = isShowActive;
    }

    public String getActiveContent() {
        return activeContent;
    }

    public void setActiveContent(String activeContent) {
        this.activeContent = activeContent;
    }
}
