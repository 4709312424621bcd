/*
 * Has the same three JSON keys and string fields as `AuthInfoBean`, kept as a separate type.
 * `RentBikeData` carries it under "cooperateAuthInfo", next to `AuthInfoBean` under "authInfo".
 * Values are returned unparsed and stay null when absent.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CooperateAuthInfo {

    @SerializedName("depositDec")
    private String depositDec;
    @SerializedName("authStatus")
    private String authStatus;
    @SerializedName("needRecharge")
    private String needRecharge;

    public static CooperateAuthInfo objectFromData(String str) {

        return new Gson().fromJson(str, CooperateAuthInfo.class);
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
