/*
 * Holds a Gson-parsed result made of a zhiMaCallback string and an AuthInfoBean.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ZhiMaResultData {


    @SerializedName("zhiMaCallback")
    private String zhiMaCallback;
    @SerializedName("authInfo")
    private AuthInfoBean authInfo;

    /**
     * Keys missing from the JSON leave their fields null, so getAuthInfo can return null.
     */
    public static ZhiMaResultData objectFromData(String str) {

        return new Gson().fromJson(str, ZhiMaResultData.class);
    }

    public String getZhiMaCallback() {
        return zhiMaCallback;
    }

    public void setZhiMaCallback(String zhiMaCallback) {
        this.zhiMaCallback = zhiMaCallback;
    }

    public AuthInfoBean getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfoBean authInfo) {
        this.authInfo = authInfo;
    }


}
