/*
 * Gson model of a payment answer, holding the trade number, a flag for whether a third-party
 * payment is still due, and an optional WeChat block with a prepay id.
 */
package com.meldalin.app.mvp.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of accountRecharge and tripPay. wechatDto is null unless WeChat pay was asked for.
 */
public class PaymentResultData {

    @SerializedName("outTradNo")
    private String outTradNo;
    /**
     * Kept as text; only isNeedThirdPay turns it into a boolean.
     */
    @SerializedName("needThirdPay")
    private String needThirdPay;
    @SerializedName("wechatDto")
    private WechatDtoBean wechatDto;

    public static PaymentResultData objectFromData(String str) {

        return new Gson().fromJson(str, PaymentResultData.class);
    }

    public String getOutTradNo() {
        return outTradNo;
    }

    public void setOutTradNo(String outTradNo) {
        this.outTradNo = outTradNo;
    }

    public String getNeedThirdPay() {
        return needThirdPay;
    }

    public void setNeedThirdPay(String needThirdPay) {
        this.needThirdPay = needThirdPay;
    }

    public WechatDtoBean getWechatDto() {
        return wechatDto;
    }

    public void setWechatDto(WechatDtoBean wechatDto) {
        this.wechatDto = wechatDto;
    }

    /**
     * Only the exact string "1" means a third-party payment (Alipay or WeChat) is still needed.
     */
    public boolean isNeedThirdPay() {
        // Null and empty fail the first check; otherwise the text must equal "1" exactly, so "1"
        // gives true while "01", " 1" and "true" give false.
        return !TextUtils.isEmpty(needThirdPay) && needThirdPay.equals("1");
    }

    public static class WechatDtoBean {

        /**
         * The only field read from the WeChat block; Gson ignores any other keys in it.
         */
        @SerializedName("prepayId")
        private String prepayId;

        public static WechatDtoBean objectFromData(String str) {

            return new Gson().fromJson(str, WechatDtoBean.class);
        }

        public String getPrepayId() {
            return prepayId;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }
    }
}
