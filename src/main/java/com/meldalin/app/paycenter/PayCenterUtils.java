package com.meldalin.app.paycenter;

import android.content.Context;

import com.meldalin.app.alipay.AlipayUtils;
import com.meldalin.app.wxapi.WeChatPayUtils;

/**
 * 功能：不同支付工具类的汇总
 */

public class PayCenterUtils {

    private PayCenterUtils() {
    }

    /**
     * 获得PayCenterUtils的实例
     */
    public static PayCenterUtils getInstance() {
        // Holder idiom: the single instance is created on the first getInstance call, and class
        // initialization makes this thread-safe without locking.
        return PayCenterUtils.PayDialogUtilsHolder.instance;
    }

    private static class PayDialogUtilsHolder {
        private static final PayCenterUtils instance = new PayCenterUtils();
    }

    /**
     * 调起微信支付
     *
     * @param context  当前context
     * @param prepayId 微信下预订订单号
     */
    public void aWakeWeChatAppInterface(Context context, String prepayId) {
        WeChatPayUtils.pay(context, prepayId);
    }

    /**
     * 调起支付宝支付
     *
     * @param context    当前context
     * @param outTradNo  订单编号
     * @param payAmount  支付金额
     * @param type       订单类型
     * @param payHandler 支付宝回调handle
     */
    public void aWakeAlipayInterface(Context context, String outTradNo, String payAmount, int type, AlipayHandler payHandler) {
        // The order number fills both the third and the fifth argument of AlipayUtils.pay. The
        // handler receives the result message that AlipayHandler expects.
        AlipayUtils.pay(context, outTradNo, payAmount, outTradNo, type, payHandler);
    }
}
