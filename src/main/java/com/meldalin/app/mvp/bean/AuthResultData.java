/*
 * Gson-mapped wrapper around one string read from the "zhimaAuthUrl" key. The value is null if
 * that key is absent.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AuthResultData {

    @SerializedName("zhimaAuthUrl")
    private String zhimaAuthUrl;

    public static AuthResultData objectFromData(String str) {

        return new Gson().fromJson(str, AuthResultData.class);
    }

    public String getZhimaAuthUrl() {
        return zhimaAuthUrl;
    }

    public void setZhimaAuthUrl(String zhimaAuthUrl) {
        this.zhimaAuthUrl = zhimaAuthUrl;
    }
}
