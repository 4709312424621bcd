/*
 * Drives the scan-to-unlock flow. openLockByCode asks OpenLockImpl to rent the bike, and the
 * response sends the view to identity auth, to deposit payment or to an unlock path chosen by bike
 * type. When unlocking fails, openLockFailed asks the view to try creating an order, and that
 * result comes back through openLockSuccess or requestFailed. An expired session closes the screen
 * through loginAgain. This presenter is the model's listener for every one of these callbacks.
 */
package com.meldalin.app.mvp.presenter;

import com.google.gson.Gson;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.RentBikeData;
import com.meldalin.app.mvp.contract.OpenLockContract;
import com.meldalin.app.mvp.listener.OnOpenLockListener;
import com.meldalin.app.mvp.model.OpenLockImpl;

public class OpenLockPresenter extends MvpBasePresenter<OpenLockContract.View>
        implements OpenLockContract.Presenter, OnOpenLockListener {
    /**
     * Built with this presenter as its OnOpenLockListener, so rent, create-order and login results
     * all return here.
     */
    private OpenLockImpl openLockImpl = new OpenLockImpl(this);

    /**
     * 根据传入的车辆车锁编号，进行扫码开锁
     *
     * @param code 车辆车锁编号
     */
    @Override
    public void openLockByCode(String code) {
        if (getView() != null) {
            getView().openLockLoading();
        }
        // Unlike the loading call above, the request is subscribed even when no view is attached;
        // each callback then checks for a view itself.
        addSubscription(openLockImpl.rentBikeByCode(code));
    }

    /**
     * 创建订单
     *
     * @param code     车辆车锁编号
     * @param beaconId beacon设备 ID
     */
    @Override
    public void createOrder(String code, String beaconId) {
        addSubscription(openLockImpl.createOrder(code, beaconId));
    }

    /**
     * 账户过期，提示并跳转重新登录
     */
    @Override
    public void loginAgain() {
        if (getView() != null) {
            getView().closeLoading();
            getView().showToast("账户过期,重新登录");
            getView().loginAgain();
            getView().close();
        }
    }


    /**
     * 根据返回结果跳转认证、押金支付，或按车辆类型进入开锁流程
     *
     * @param o RentBikeData
     */
    @Override
    public void requestSuccess(Object o) {
        if (getView() != null) {
            RentBikeData rentBikeData = (RentBikeData) o;
            if (rentBikeData.getAuthInfo() != null) {
                // The response's auth info is written into the cached user before the switch
                // routes by its status, so later screens read the same status. Statuses other than
                // "0", "1" or "2" update the cache but move nowhere.
                CacheManager.getInstance().getUserInfoData().getUserInfo()
                        .setAuthInfo(rentBikeData.getAuthInfo());
                switch (rentBikeData.getAuthInfo().getAuthStatus()) {
                    case "0":
                        getView().moveToAuth();
                        break;
                    case "1":
                    case "2":
                        getView().moveToAuthResult();
                        break;
                }
            } else if (rentBikeData.getCooperateAuthInfo() != null) {
                // The green deposit page reads the cached user's cooperate auth info, so the
                // response's is cached first, as the auth info is above.
                CacheManager.getInstance().getUserInfoData().getUserInfo()
                        .setCooperateAuthInfo(rentBikeData.getCooperateAuthInfo());
                // Serialized with Gson so the object travels to the view as a single string
                // argument.
                getView().moveGreenDepositPay(new Gson().toJson(
                        rentBikeData.getCooperateAuthInfo()));
            } else {
                // Reached only when neither auth field is set. Bike type "4" starts a beacon scan
                // and then a Bluetooth open with the full response. Type "3" wraps the response's
                // order info in a new OrderInfoData and reports it as a created order. Any other
                // type leaves the view unchanged.
                switch (rentBikeData.getBikeType()) {
                    case "4":
                        getView().scanBeacon();
                        getView().openBlueTooth(rentBikeData);
                        break;
                    case "3":
                        OrderInfoData orderInfoData = new OrderInfoData();
                        orderInfoData.setOrderInfo(rentBikeData.getOrderInfo());
                        getView().createOrderSuccess(orderInfoData);
                        break;
                }
            }
        }
    }

    /**
     * 开锁失败返回信息
     *
     * @param message 错误信息
     */
    @Override
    public void requestFailed(String message) {
        if (getView() != null) {
            getView().closeLoading();
            getView().showToast(message);
            // The same message goes both to a toast and to the view's error display.
            getView().showErrorMessage(message);
        }
    }

    /**
     * 开锁错误，尝试创建订单
     *
     * @param message 错误信息
     */
    @Override
    public void openLockFailed(String message) {
        if (getView() != null) {
            // The failure message is dropped here; only tryCreateOrder is called.
            getView().tryCreateOrder();
        }
    }

    /**
     * 创建订单成功回调，返回订单信息
     *
     * @param object OrderInfoData数据对象
     */
    @Override
    public void openLockSuccess(Object object) {
        if (getView() != null) {
            getView().createOrderSuccess((OrderInfoData) object);
        }
    }
}
