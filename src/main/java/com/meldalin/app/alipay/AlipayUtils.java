/*
 * Starts an Alipay payment by building a URL-encoded order string and running the SDK's PayTask on
 * a new thread. The raw result text goes back through the caller's Handler with what SDK_PAY_FLAG,
 * so the handler receives it on its own looper.
 */
package com.meldalin.app.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Description:支付宝支付工具类。支付在子线程进行，结果文本以 what 1 发给handler（由AlipayHandler解析）
 */
public class AlipayUtils {

    /**
     * 支付结果的消息what
     */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * 调起支付宝支付
     *
     * @param context   当前Activity
     * @param outTradNo 订单编号
     * @param amount    支付金额
     * @param body      订单描述
     * @param type      订单类型：1 骑行费用，3 押金
     * @param handler   接收支付结果的handler
     */
    public static void pay(Context context, String outTradNo, String amount, String body, int type, final Handler handler) {
        final String orderInfo = buildOrderInfo(outTradNo, amount, body, type);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException before the thread starts.
        final Activity activity = (Activity) context;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // PayTask.pay blocks until the Alipay screen returns, and only then is the result
                // message built and sent.
                String result = payTask.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 订单信息：out_trade_no、total_amount、subject、body、passback_params（订单类型），值做URL编码
     */
    private static String buildOrderInfo(String outTradNo, String amount, String body, int type) {
        // Only type 3 gets the deposit subject; 1 and every other value fall back to the ride-fee
        // subject.
        String subject = type == 3 ? "押金" : "骑行费用";
        return "out_trade_no=" + encode(outTradNo)
                + "&total_amount=" + encode(amount)
                + "&subject=" + encode(subject)
                + "&body=" + encode(body)
                + "&passback_params=" + type;
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty value; for example "A 1" is encoded as "A+1".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
