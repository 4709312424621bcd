/*
 * Builds and sends a WeChat app payment request from fixed app and merchant ids, the caller's
 * prepay id, a fresh nonce and a timestamp, and signs those six fields with NativeHelper.md5 and
 * the API key.
 */
package com.meldalin.app.wxapi;

import android.content.Context;

import com.meldalin.app.network.NativeHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Description:微信支付工具类。支付结果由WXPayEntryActivity收到后交给BaseApplication保存的WeChatPayListener
 */
public class WeChatPayUtils {

    /**
     * 调起微信支付
     *
     * @param context  当前context
     * @param prepayId 微信预支付订单号
     */
    public static void pay(Context context, String prepayId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
        // Each call creates a new api and registers the app on it before sendReq.
        api.registerApp(Constants.APP_ID);

        PayReq request = new PayReq();
        request.appId = Constants.APP_ID;
        request.partnerId = Constants.MCH_ID;
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = genNonceStr();
        // Seconds since the epoch, as a decimal string.
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // 签名字段按参数名ASCII排序
        TreeMap<String, String> signParams = new TreeMap<>();
        signParams.put("appid", request.appId);
        signParams.put("noncestr", request.nonceStr);
        signParams.put("package", request.packageValue);
        signParams.put("partnerid", request.partnerId);
        // A null prepay id is signed as an empty value, while the request field itself stays null.
        signParams.put("prepayid", request.prepayId == null ? "" : request.prepayId);
        signParams.put("timestamp", request.timeStamp);
        request.sign = genSign(signParams);

        api.sendReq(request);
    }

    /**
     * 签名：k1=v1&k2=v2...&key=API_KEY 的MD5，大写十六进制
     */
    private static String genSign(TreeMap<String, String> params) {
        StringBuilder signText = new StringBuilder();
        // TreeMap iterates in ascending key order, and every pair ends with '&', so the last pair
        // runs straight into the key: "appid=A&...&timestamp=T&key=K".
        for (Map.Entry<String, String> entry : params.entrySet()) {
            signText.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        signText.append("key=").append(Constants.API_KEY);
        return NativeHelper.md5(signText.toString()).toUpperCase();
    }

    private static String genNonceStr() {
        Random random = new Random();
        // A random number below 10000 followed by System.nanoTime(), then hashed.
        return NativeHelper.md5(String.valueOf(random.nextInt(10000)) + System.nanoTime());
    }
}
