/*
 * The WeChat SDK hands its results to this screen's intent; onCreate and onNewIntent both pass the
 * intent to handleIntent, which calls back onReq or onResp.
 */
package com.meldalin.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调activity：支付成功（errCode 0）时通知BaseApplication保存的WeChatPayListener，然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery; api was created in onCreate,
        // which runs before any new intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a success code reaches the listener, and it passes silently when no listener is
        // set; cancel and every other code each show their own toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeChatPayListener listener = BaseApplication.getInstance().getWeChatPayListener();
            if (listener != null) {
                listener.onWeChatSuccessPay();
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtils.show(getApplicationContext(), "支付取消");
        } else {
            ToastUtils.show(getApplicationContext(), "支付失败");
        }
        finish();
    }
}
