/*
 * Declares one no-argument callback for a successful WeChat payment.
 */
package com.meldalin.app.wxapi;

public interface WeChatPayListener {
    void onWeChatSuccessPay();
}
