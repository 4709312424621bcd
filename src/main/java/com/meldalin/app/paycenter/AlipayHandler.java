/*
 * Dispatches the Alipay client's synchronous result to the view. PayResult parses the raw result
 * string, and its status code picks either the success callback or one of several fixed toast
 * messages. Runs on the thread whose Looper the handler was created with.
 */
package com.meldalin.app.paycenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meldalin.app.alipay.AlipayUtils;
import com.meldalin.app.alipay.PayResult;
import com.meldalin.app.base.BaseView;

/**
 * Turns the result string posted by the Alipay call into view callbacks. Only messages with what
 * SDK_PAY_FLAG are handled; any other what is ignored.
 */
public class AlipayHandler extends Handler {

    /**
     * Receives every outcome; it is held for as long as the handler lives.
     */
    private BaseView iBaseView;

    /**
     * The no-argument super constructor binds to the creating thread's Looper, so build this on a
     * thread that has one.
     */
    public AlipayHandler(BaseView iBaseView) {
        this.iBaseView = iBaseView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AlipayUtils.SDK_PAY_FLAG: {
                                /*
                                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                                 */
                PayResult payResult = new PayResult((String) msg.obj);

                // TextUtils.equals is null-safe, so a missing status falls through to the final
                // failure toast.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Only this status reaches a view callback other than showToast.
                    iBaseView.alipaySuccess();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果还在等待确认，最终交易是否成功以服务端异步通知为准
                    if (TextUtils.equals(resultStatus, "8000")) {
                        iBaseView.showToast("\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
//                        支付取消
                        iBaseView.showToast("\u652f\u4ed8\u53d6\u6d88");
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        iBaseView.showToast("\u6ca1\u6709\u5b89\u88c5\u652f\u4ed8\u5b9d\u5ba2\u6237\u7aef");
                    } else {
//                      其他值判断为支付失败
                        iBaseView.showToast("\u652f\u4ed8\u5931\u8d25");
                    }
                }
                break;
            }
        }
    }
}
