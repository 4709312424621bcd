/*
 * Shows the user's current order, either an ongoing trip or one waiting for payment, and drives
 * paying for it and ending it at the lock. The presenter fills the screen through the
 * OrderContract.View callbacks: fillViewData stores the order, and showOnTripOrder or
 * showNeedPayOrder switches between the two layouts. showPayPopupWindow and then wakeThirdPay
 * start Alipay or WeChat with the type picked in the popup, and success from either channel ends
 * in orderPaySuccess. queryRunnable polls the order every minute once refreshOrderInfo(false)
 * starts it; refreshOrderInfo(true) and onPause stop it. Bluetooth lock results arrive through
 * CloseLockListener, and a successful close reports the bike's return to the presenter.
 */
package com.meldalin.app.mvp.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.R;
import com.meldalin.app.bluetooth.BeaconManager;
import com.meldalin.app.bluetooth.BlueToothLockManager;
import com.meldalin.app.bluetooth.CloseLockListener;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.common.PayPopupWindow;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.bean.AppConfigData;
import com.meldalin.app.mvp.bean.OrderInfoBean;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.PaymentResultData;
import com.meldalin.app.mvp.contract.OrderContract;
import com.meldalin.app.mvp.presenter.OrderPayPresenter;
import com.meldalin.app.paycenter.AlipayHandler;
import com.meldalin.app.paycenter.PayCenterUtils;
import com.meldalin.app.wxapi.WeChatPayListener;

public class OrderPayActivity extends BaseToolbarActivity<OrderPayPresenter> implements OrderContract.View, WeChatPayListener, CloseLockListener {

    @BindView(R.id.password_layout)
    RelativeLayout passwordLayout;
    @BindView(R.id.password_textView)
    TextView passwordTextView;
    @BindView(R.id.bike_number_textView)
    TextView bikeNumberTextView;
    @BindView(R.id.finish_button)
    Button finishButton;
    @BindView(R.id.temp_desc_textView)
    TextView tempDescTextView;
    @BindView(R.id.temporary_stop_linearLayout)
    LinearLayout temporaryStopLinearLayout;
    @BindView(R.id.password_line_view)
    View passwordLineView;
    @BindView(R.id.split_line_view)
    View splitLineView;
    @BindView(R.id.money_textView)
    TextView moneyTextView;
    @BindView(R.id.unit_price_textView)
    TextView unitPriceTextView;
    @BindView(R.id.most_money_textView)
    TextView mostMoneyTextView;
    @BindView(R.id.old_price_textView)
    TextView oldPriceTextView;
    @BindView(R.id.old_unit_textView)
    TextView oldUnitTextView;
    @BindView(R.id.bike_time_textView)
    TextView bikeTimeTextView;
    @BindView(R.id.price_textView)
    TextView priceTextView;
    @BindView(R.id.rent_money_textView)
    TextView rentMoneyTextView;
    @BindView(R.id.trip_on_layout)
    ScrollView tripOnLayout;
    @BindView(R.id.order_pay_layout)
    LinearLayout orderPayLayout;
    @BindView(R.id.ensure_button)
    Button ensureButton;
    @BindView(R.id.rent_time_textView)
    TextView rentTimeTextView;
    @BindView(R.id.trip_status_textView)
    TextView tripStatusTextView;

    /**
     * Set only by fillViewData with a non-null order info. Click, popup, payment and lock code
     * read it, so those paths assume it has arrived.
     */
    private OrderInfoData orderInfoData;

    /**
     * Set when the pay popup is confirmed; wakeThirdPay compares it with "200" for Alipay and
     * "100" for WeChat.
     */
    private String currentPayType;

    private PayPopupWindow mPayPopupWindow;

    private String tripId = "";

    private AppConfigData appConfigData;

    /**
     * 60 * 1000 ms, one minute between order polls.
     */
    private final int INTERVAL_TIME = 60 * 1000;

    /**
     * Re-posts itself after each query, so once started it keeps polling until its callbacks are
     * removed from the handler.
     */
    Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            getPresenter().getOrderInfo();
            getHandler().postDelayed(this, INTERVAL_TIME);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        ButterKnife.bind(this);
        // Makes this activity the receiver of WeChat payment results on the application singleton,
        // until onDestroy.
        BaseApplication.getInstance().setWeChatPayListener(this);
        getPresenter().showOrderInfo();
    }

    @Override
    protected OrderPayPresenter createPresenter() {
        return new OrderPayPresenter();
    }

    /**
     * Each button goes to one presenter action; the pay button does nothing until order data
     * exists.
     */
    @OnClick({R.id.ensure_button, R.id.get_password_button, R.id.finish_button,R.id.help_textView})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ensure_button:
                if(orderInfoData != null){
                    getPresenter().onClickPayButton(orderInfoData);
                }
                break;
            case R.id.get_password_button:
                getPresenter().getPassWordAgain();
                break;
            case R.id.finish_button:
                getPresenter().finishTrip(tripId, BeaconManager.getInstance().getRestoreTenantIds());
                break;
            case R.id.help_textView:
                // The help page URL gets "?bikeId=<id>" only when an order is loaded; without an
                // H5 config, nothing opens.
                appConfigData = CacheManager.getInstance().getAppConfigData();
                if(appConfigData != null && appConfigData.getH5PagesConfig() != null){
                    String helpH5 = appConfigData.getH5PagesConfig().getHelpH5();
                    if(orderInfoData != null){
                        helpH5 += "?bikeId=" + orderInfoData.getOrderInfo().getBikeId();
                    }
                    WebViewActivity.show(this,helpH5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示支付界面
     */
    @Override
    public void showPayPopupWindow() {
        // Builds a new popup on each call and reads the fee from orderInfoData, which must already
        // be set.
        mPayPopupWindow = new PayPopupWindow(this);
        mPayPopupWindow.setPayMoney(orderInfoData.getOrderInfo().getActualFee());
        mPayPopupWindow.setEnsureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayPopupWindow.dismiss();
                // The pay type is read from the popup when it is confirmed, and the same fee shown
                // in the popup is sent with the trip id.
                currentPayType = mPayPopupWindow.getCurrentPayType();
                getPresenter().payOrder(orderInfoData.getOrderInfo().getTripId(), orderInfoData.getOrderInfo().getActualFee(), currentPayType);
            }
        });
        mPayPopupWindow.show(getWindow().getDecorView());
    }

    @Override
    public void wakeThirdPay(PaymentResultData paymentResultData) {
        // Any pay type other than "200" or "100" does nothing here; currentPayType must have been
        // set by the popup first.
        if (currentPayType.equals("200")) {
            PayCenterUtils.getInstance().aWakeAlipayInterface(OrderPayActivity.this, String.valueOf(paymentResultData.getOutTradNo()), orderInfoData.getOrderInfo().getActualFee(), 1, new AlipayHandler(OrderPayActivity.this));
        } else if (currentPayType.equals("100")) {
            PayCenterUtils.getInstance().aWakeWeChatAppInterface(OrderPayActivity.this, paymentResultData.getWechatDto().getPrepayId());
        }
    }

    @Override
    public void onWeChatSuccessPay() {
        orderPaySuccess();
    }

    @Override
    public void alipaySuccess() {
        orderPaySuccess();
    }

    /**
     * 赋值
     */
    @Override
    public void fillViewData(OrderInfoData orderInfoData) {
        // Null data or data without order info is ignored, and the earlier order stays in place.
        if (orderInfoData == null || orderInfoData.getOrderInfo() == null) {
            return;
        }
        this.orderInfoData = orderInfoData;
    }

    /**
     * Shows the pay layout and hides the trip layout, and keeps the trip id for finishing,
     * returning and the detail screen.
     */
    @Override
    public void showNeedPayOrder(OrderInfoBean orderData) {
        setTitle("待支付");
        tripId = orderData.getTripId();
        orderPayLayout.setVisibility(View.VISIBLE);
        tripOnLayout.setVisibility(View.GONE);
        moneyTextView.setText(orderData.getActualFee()+"元");
        unitPriceTextView.setText(orderData.getUnitPriceStr());
        rentTimeTextView.setText(orderData.getTotalTimeStr());
        oldPriceTextView.setText(orderData.getOriginalPrice());
        mostMoneyTextView.setText(orderData.getCoverFeeTips());
    }

    @Override
    public void showOnTripOrder(OrderInfoBean orderData) {
        setTitle("行程中");
        tripId = orderData.getTripId();
        orderPayLayout.setVisibility(View.GONE);
        tripOnLayout.setVisibility(View.VISIBLE);
        bikeTimeTextView.setText(orderData.getTotalTimeStr());
        priceTextView.setText(orderData.getUnitPriceStr());
        oldUnitTextView.setText(orderData.getOriginalPrice());
        rentMoneyTextView.setText(orderData.getActualFeeStr());
        // The cap tip is shown only when there is text for it.
        if (TextUtils.isEmpty(orderData.getCoverFeeTips())){
            mostMoneyTextView.setVisibility(View.GONE);
        }else {
            mostMoneyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示开锁密码信息
     */
    @Override
    public void showAutoPasswordInfo(OrderInfoBean orderData) {
        passwordTextView.setText(orderData.getPassword());
        bikeNumberTextView.setText(orderData.getBikeIdStr());
        // The temporary stop block and its split line are shown or hidden together, following
        // isStopBike.
        if(orderData.isStopBike()){
            temporaryStopLinearLayout.setVisibility(View.VISIBLE);
            splitLineView.setVisibility(View.VISIBLE);
        }else{
            temporaryStopLinearLayout.setVisibility(View.GONE);
            splitLineView.setVisibility(View.GONE);
        }
        tempDescTextView.setText(orderData.getTempDesc());
        finishButton.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        passwordLineView.setVisibility(View.VISIBLE);
        bikeNumberTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshOrderInfo(boolean close) {
        // Callbacks are removed before posting, so repeated calls leave a single poll pending, due
        // one minute after the latest call.
        if (close) {
            getHandler().removeCallbacks(queryRunnable);
        } else {
            getHandler().removeCallbacks(queryRunnable);
            getHandler().postDelayed(queryRunnable, INTERVAL_TIME);
        }
    }

    /**
     * 启动扫描附近的Beacon站点
     */
    @Override
    public void scanNearBeaconStation() {
        BeaconManager.getInstance().startUpBluetooth();
        BlueToothLockManager.getInstance().scanNearBeaconStation();
    }

    /**
     * 连接蓝牙锁
     */
    @Override
    public void openConnectBlueTooth(OrderInfoBean orderData) {
        // Sets up the lock only when no Bluetooth manager exists yet, so later calls do not scan
        // again. The MAC address, key and password come from the stored orderInfoData, which must
        // be set.
        if (BlueToothLockManager.getInstance().getBlueToothManager() == null) {
            BlueToothLockManager.getInstance().setCloseLockListener(this);
            BlueToothLockManager.getInstance().initClose();
            BlueToothLockManager.getInstance().beginScanLockDevice(false, orderInfoData.getBlueToothInfo().getMacAddress());
            BlueToothLockManager.getInstance().queryLockElectric();
            BlueToothLockManager.getInstance().setOpenLockKeyPassWord(orderInfoData.getBlueToothInfo().getSecretKey(),orderInfoData.getBlueToothInfo().getPassword());
        }
    }

    /**
     * 关闭蓝牙连接
     */
    @Override
    public void closeBlueToothConnect() {
        BlueToothLockManager.getInstance().closeBlueToothConnect();
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to an order with status "100" fetches it again at once instead of waiting
        // for the poll.
        if (orderInfoData != null && orderInfoData.getOrderInfo().getStatus().equals("100")) {
            getPresenter().getOrderInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not in the foreground; onResume only queries once and
        // does not restart the poll.
        refreshOrderInfo(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending poll so the presenter is not called after destroy, then closes the
        // lock connection and stops taking WeChat payment results.
        getHandler().removeCallbacks(queryRunnable);
        BlueToothLockManager.getInstance().closeBlueToothConnect();
        BaseApplication.getInstance().setWeChatPayListener(null);
    }

    @Override
    public void closeFailed() {
        // Reported by the lock manager when closing does not succeed; the user is only told to
        // return the bike at a station.
        showToast("请在还车站点还车");
    }

    @Override
    public void closeSuccess(Object electric, Object restoreTenantIds) {
        // String.valueOf turns a null electric or tenant-id value into the text "null" before it
        // goes to the presenter.
        getPresenter().returnBike(tripId, String.valueOf(electric), String.valueOf(restoreTenantIds));
    }

    @Override
    public void openLockAgain() {
        BlueToothLockManager.getInstance().openLock();
    }

    @Override
    public void orderPaySuccess() {
        showToast("支付成功");
        CacheManager.getInstance().saveCurrentOrderInfo(null);
        ObservableManager.getInstance().notify("no_order_need_finish");
        Bundle bundle = new Bundle();
        bundle.putString("tripId", tripId);
        moveToActivity(bundle, OrderDetailActivity.class);
        finish();
    }
}
