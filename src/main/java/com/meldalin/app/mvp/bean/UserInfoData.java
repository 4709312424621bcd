/*
 * Models a user payload parsed by Gson: an outer object with a token, an md5 string and a nested
 * user record. The nested record holds the phone number and two authorization objects, and
 * combines their statuses in needMoveToCooperateInfo.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UserInfoData {

    @SerializedName("userInfo")
    private UserInfoBean userInfo;

    @SerializedName("md5")
    private String md5;
    @SerializedName("token")
    private String token;

    /**
     * One Gson call parses the whole payload, nested userInfo included. A missing userInfo key
     * leaves getUserInfo returning null.
     */
    public static UserInfoData objectFromData(String str) {

        return new Gson().fromJson(str, UserInfoData.class);
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static class UserInfoBean {
        @SerializedName("authInfo")
        private AuthInfoBean authInfo;

        @SerializedName("cooperateAuthInfo")
        private CooperateAuthInfo cooperateAuthInfo;

        @SerializedName("phoneNumber")
        private String phoneNumber;


        /**
         * Parses JSON that holds only the inner record, without the token and md5 wrapper.
         */
        public static UserInfoBean objectFromData(String str) {

            return new Gson().fromJson(str, UserInfoBean.class);
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public AuthInfoBean getAuthInfo() {
            return authInfo;
        }

        public void setAuthInfo(AuthInfoBean authInfo) {
            this.authInfo = authInfo;
        }

        public CooperateAuthInfo getCooperateAuthInfo() {
            return cooperateAuthInfo;
        }

        public void setCooperateAuthInfo(CooperateAuthInfo cooperateAuthInfo) {
            this.cooperateAuthInfo = cooperateAuthInfo;
        }

        /**
         * 是否需要跳转到合作商押金缴纳界面
         */
        public boolean needMoveToCooperateInfo() {
            // Both objects are null-checked first because either can be absent from the JSON. The
            // result is true only when the cooperateAuthInfo status is "1" and the authInfo status
            // is "0". For example, "1" and "0" give true, while "1" and "1", or a missing
            // authInfo, give false.
            return cooperateAuthInfo != null && authInfo != null && cooperateAuthInfo.getAuthStatus()
                    .equals("1") && authInfo
                    .getAuthStatus().equals("0");
        }

    }


}
