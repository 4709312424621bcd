/*
 * Holds the WeChat app ID, merchant number and API key as static string constants.
 */
package com.meldalin.app.wxapi;

public class Constants {
    //appid
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    //商户号
    public static final String MCH_ID = "YOUR_MCH_ID";

    //API密钥，在商户平台设置
    public static final String API_KEY = "YOUR_API_KEY";
}
