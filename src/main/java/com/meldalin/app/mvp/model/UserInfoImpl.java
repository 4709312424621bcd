/*
 * Refreshes the user info from the server, sending the md5 of the cached copy, and merges the
 * answer into CacheManager. Presenters that build this class with a null listener get only the
 * cache update. Failure code "201" is turned into loginAgain, and all other failures become
 * requestFailed.
 */
package com.meldalin.app.mvp.model;

import android.text.TextUtils;

import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.UserInfoData;
import com.meldalin.app.mvp.listener.OnTokenResponseListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

/**
 * Description:用户信息更新
 */
public class UserInfoImpl implements ResponseCallback<UserInfoData> {

    private OnTokenResponseListener onResponseListener;

    public UserInfoImpl(OnTokenResponseListener onResponseListener) {

        this.onResponseListener = onResponseListener;
    }


    public Subscription getUserInfo() {
        // The md5 starts as an empty string and is replaced by the cached md5 when user info is
        // cached. A null md5 is turned back into "", so the request always carries a non-null
        // "md5" value.
        String mdStr = "";
        if (CacheManager.getInstance().getUserInfoData() != null) {
            mdStr = CacheManager.getInstance().getUserInfoData().getMd5();
        }
        if (mdStr == null) {
            mdStr = "";
        }
        HashMap<String, String> baseParam = new HashMap<>();
        baseParam.put("md5", mdStr);

        return NetworkRequestManager.getInstance().getUserInfo(baseParam, this);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(String e) {
        if (onResponseListener != null) {
            onResponseListener.requestFailed(e);
        }
    }

    @Override
    public void onNext(UserInfoData userInfoData) {
        // Only the md5 and user info of the cached object are replaced; its other fields are kept.
        // With nothing cached the answer itself is cached. The listener is notified even when no
        // user info came back.
        if (userInfoData.getUserInfo() != null) {
            UserInfoData originUserInfo = CacheManager.getInstance().getUserInfoData();
            if (originUserInfo == null) {
                originUserInfo = userInfoData;
            }
            // When nothing was cached, originUserInfo is the answer itself, so these two setters
            // write its own values back before it is cached.
            originUserInfo.setMd5(userInfoData.getMd5());
            originUserInfo.setUserInfo(userInfoData.getUserInfo());
            CacheManager.getInstance().setUserInfoData(originUserInfo);
        }
        if (onResponseListener != null) {
            onResponseListener.requestSuccess(null);
        }
    }

    @Override
    public void onFailed(String code, String message) {
        // The nested if/else belongs to this null check, so with no listener a failure is ignored.
        // TextUtils.isEmpty keeps a null code away from equals.
        if (onResponseListener != null)
            if (!TextUtils.isEmpty(code) && code.equals("201")) {
                onResponseListener.loginAgain();
            } else {
                onResponseListener.requestFailed(message);
            }
    }
}
