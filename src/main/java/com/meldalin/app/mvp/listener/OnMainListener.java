/*
 * Adds a bike-return success callback to the token response callbacks.
 */
package com.meldalin.app.mvp.listener;

public interface OnMainListener extends OnTokenResponseListener {

    void returnBikeSuccess(Object object);


}
