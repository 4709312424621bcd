/*
 * Callbacks for the unfinished-order query: a matching order, any error, or a request to log in
 * again.
 */
package com.meldalin.app.mvp.listener;

import com.meldalin.app.mvp.bean.OrderInfoData;

public interface OnOrderQueryListener {
    void requestOrderSuccess(OrderInfoData orderInfoData);
    void requestOrderException(String failedMsg);
    void loginAgain();
}
