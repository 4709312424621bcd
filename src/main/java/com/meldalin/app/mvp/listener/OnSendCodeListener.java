/*
 * Callbacks for sending a validation code: plain success, or failure with a message.
 */
package com.meldalin.app.mvp.listener;

public interface OnSendCodeListener {
    void sentValidCodeSuccess();
    void sendValidCodeFailed(String failedMsg);
}
