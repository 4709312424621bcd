/*
 * Gson-mapped holder for three strings, `depositDec`, `authStatus` and `needRecharge`, returned
 * exactly as received. `RentBikeData` carries it under the "authInfo" key.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class AuthInfoBean {

    @SerializedName("depositDec")
    private String depositDec;
    @SerializedName("authStatus")
    private String authStatus;
    @SerializedName("needRecharge")
    private String needRecharge;

    /**
     * Empty input gives null and malformed JSON throws JsonSyntaxException.
     */
    public static AuthInfoBean objectFromData(String str) {

        return new Gson().fromJson(str, AuthInfoBean.class);
    }

    public String getDepositDec() {
        return depositDec;
    }

    public void setDepositDec(String depositDec) {
        this.depositDec = depositDec;
    }

    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public String getNeedRecharge() {
        return needRecharge;
    }

    public void setNeedRecharge(String needRecharge) {
        this.needRecharge = needRecharge;
    }
}
