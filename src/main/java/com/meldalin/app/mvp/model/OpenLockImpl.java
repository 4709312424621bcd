/*
 * Runs two requests against one OnOpenLockListener: a lookup by scanned code, and order creation
 * for a device. The lookup reports through the generic requestSuccess and requestFailed, while
 * order creation reports through openLockSuccess and openLockFailed, so the listener can tell
 * which step ended. In both, a server failure with code "201" calls loginAgain, and every callback
 * is skipped when the listener is null.
 */
package com.meldalin.app.mvp.model;

import android.text.TextUtils;

import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.RentBikeData;
import com.meldalin.app.mvp.listener.OnOpenLockListener;
import com.meldalin.app.network.NetworkRequestManager;
import com.meldalin.app.network.ResponseCallback;

import java.util.HashMap;

import rx.Subscription;

public class OpenLockImpl {
    private OnOpenLockListener onOpenLockListener;

    public OpenLockImpl(OnOpenLockListener onOpenLockListener){
        this.onOpenLockListener=onOpenLockListener;
    }
    /**
     * The code is sent unchanged under qrCode, and a successful reply arrives as RentBikeData in
     * requestSuccess.
     */
    public Subscription rentBikeByCode(String code) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("qrCode", code);
        return NetworkRequestManager.getInstance().rentBikeByCode(baseParam, new ResponseCallback<RentBikeData>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(String e) {
                if (onOpenLockListener != null) {
                    onOpenLockListener.requestFailed(e);
                }
            }

            @Override
            public void onNext(RentBikeData rentBikeData) {
                if (onOpenLockListener != null) {
                    onOpenLockListener.requestSuccess(rentBikeData);
                }
            }

            @Override
            public void onFailed(String code, String message) {
                if (onOpenLockListener != null) {
                    if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                        onOpenLockListener.loginAgain();
                    } else {
                        onOpenLockListener.requestFailed(message);
                    }
                }
            }
        });
    }

    /**
     * The first argument is sent as deviceId and the second as restoreTenantIds, both unchanged.
     */
    public Subscription createOrder(String code, String beaconId) {
        HashMap<String, String> baseParam = new HashMap();
        baseParam.put("deviceId", code);
        baseParam.put("restoreTenantIds", beaconId);
        return NetworkRequestManager.getInstance().createOrder(baseParam, new ResponseCallback<OrderInfoData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {

            }

            // Transport errors and server failures other than "201" both land in openLockFailed,
            // so the listener gets the message but never the server code.
            @Override
            public void onError(String e) {
                if (onOpenLockListener != null) {
                    onOpenLockListener.openLockFailed(e);
                }
            }

            @Override
            public void onNext(OrderInfoData info) {
                if (onOpenLockListener != null) {
                    onOpenLockListener.openLockSuccess(info);
                }
            }

            @Override
            public void onFailed(String code, String message) {
                // The null check wraps the whole branch, so with no listener even a "201" code is
                // dropped without any call.
                if (onOpenLockListener != null) {
                    if (!TextUtils.isEmpty(code)&&code.equals("201")) {
                        onOpenLockListener.loginAgain();
                    } else {
                        onOpenLockListener.openLockFailed(message);
                    }
                }
            }
        });
    }


}
