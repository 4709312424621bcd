/*
 * Unlocks a bike over Bluetooth and then creates the rental order. onCreate asks the presenter to
 * start with the bike number from the intent. openBlueTooth starts beacon scanning, scans for the
 * lock's MAC address and gives the manager the lock key and password. blueHandler then reacts to
 * the lock: pairing starts openLockRunnable, which retries the unlock every six seconds, and the
 * first unlock success stops it and requests the order, with up to three attempts in all through
 * tryCreateOrder. While openLocking is true, a dot loader animates and leaving is refused with a
 * toast.
 */
package com.meldalin.app.mvp.view.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldalin.app.R;
import com.meldalin.app.bluetooth.BeaconManager;
import com.meldalin.app.bluetooth.BlueToothManager;
import com.meldalin.app.cache.CacheManager;
import com.meldalin.app.events.ObservableManager;
import com.meldalin.app.mvp.bean.OrderInfoData;
import com.meldalin.app.mvp.bean.RentBikeData;
import com.meldalin.app.mvp.contract.OpenLockContract;
import com.meldalin.app.mvp.presenter.OpenLockPresenter;
import com.meldalin.app.utils.ByteDataHelper;

public class OpenLockActivity extends BaseToolbarActivity<OpenLockPresenter> implements OpenLockContract.View {
    @BindView(R.id.load_tag_textView)
    TextView loadTagTextView;
    @BindView(R.id.open_tag_textView)
    TextView openTagTextView;
    private final String TAG = "OpenLockActivity";
    /**
     * Cycles "." to ".." to "..." and back once a second through loadingRunnable.
     */
    private String loadingText = ".";
    private String bikeNumber = "";
    private BlueToothManager blueToothManager;
    /**
     * True from onCreate until closeLoading. While it is set, the loader restarts on resume and
     * back navigation is refused.
     */
    private boolean openLocking = false;
    /**
     * Replaced in openBlueTooth by the key taken from the bike data, before it is handed to the
     * Bluetooth manager.
     */
    private byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private byte[] password = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
    /**
     * tryCreateOrder decrements before checking. Starting at 3, the counts run 2 (retry), 1
     * (retry), 0 (give up), so there are three order requests in all.
     */
    private int tryCount = 3;
    /**
     * Latches the first unlock success, so repeated success messages create only one order.
     */
    private boolean openSuccess = false;

    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            switch (loadingText) {
                case ".":
                    loadingText = "..";
                    break;
                case "..":
                    loadingText = "...";
                    break;
                case "...":
                    loadingText = ".";
                    break;
            }
            // closeLoading hides this view, and any later run makes it visible again.
            if (loadTagTextView.getVisibility() == View.GONE) {
                loadTagTextView.setVisibility(View.VISIBLE);
            }
            loadTagTextView.setText(loadingText);
            // Reposts itself, so it keeps running until its callbacks are removed in onPause,
            // closeLoading or onDestroy.
            getHandler().postDelayed(loadingRunnable, 1000);
        }
    };

    /**
     * Handles the Bluetooth manager's messages: what 1 carries an error string in obj, 2 starts
     * unlocking, and 3 is treated as unlocked.
     */
    Handler blueHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 1://开锁异常
                    showToast((String) msg.obj);
                    showErrorMessage((String) msg.obj);
                    // Only this exact text stops the unlock retries; any other error text leaves
                    // them running.
                    if (((String) msg.obj).equals("开锁失败")) {
                        getHandler().removeCallbacks(openLockRunnable);
                    }
                    break;
                case 2://配对成功
                    openTagTextView.setText("正在开锁中，请稍候");
                    // Runs the first unlock at once; the runnable then reposts itself every six
                    // seconds.
                    getHandler().post(openLockRunnable);
                    break;
                case 3://开锁成功
                    if (!openSuccess) {
                        openSuccess = true;
                        getHandler().removeCallbacks(openLockRunnable);
                        openTagTextView.setText("正在生成订单中");
                        getPresenter().createOrder(bikeNumber, BeaconManager.getInstance().getRestoreTenantIds());
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    Runnable openLockRunnable = new Runnable() {
        @Override
        public void run() {
            // Below API 18, or with no manager, the runnable neither unlocks nor reposts, so the
            // loop ends after this pass.
            if (blueToothManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blueToothManager.openBlueToothLock();
                getHandler().postDelayed(this, 6000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_lock);
        ButterKnife.bind(this);
        setTitle("扫码开锁");
        bikeNumber = getIntent().getStringExtra("bike_number");
        openLocking = true;
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        getPresenter().openLockByCode(bikeNumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any pending run is removed before reposting, so only one chain of loader runs exists at
        // a time.
        if (openLocking) {
            getHandler().removeCallbacks(loadingRunnable);
            getHandler().postDelayed(loadingRunnable, 500);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (openLocking) {
            getHandler().removeCallbacks(loadingRunnable);
        }
    }

    @Override
    protected OpenLockPresenter createPresenter() {
        return new OpenLockPresenter();
    }

    @Override
    public void openLockLoading() {
        openTagTextView.setText(getResources().getString(R.string.open_lock_text));
        loadingText = ".";
        // Removing first keeps a single loader chain when this is called while the loader is
        // already running.
        getHandler().removeCallbacks(loadingRunnable);
        getHandler().postDelayed(loadingRunnable, 500);
    }

    @Override
    public void closeLoading() {
        // Clearing the flag also allows the back button and keys to leave the screen again.
        openLocking = false;
        loadTagTextView.setVisibility(View.GONE);
        getHandler().removeCallbacks(loadingRunnable);
    }

    @Override
    public void close() {
        finish();

    }

    @Override
    public void showErrorMessage(String error) {
        openTagTextView.setText(error);
        // If the loader is still running, its next run writes the dots back.
        loadTagTextView.setText("");
    }

    @Override
    public void openBlueTooth(RentBikeData bikeData) {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast("您的设备不支持蓝牙4.0");
            showErrorMessage("您的设备不支持蓝牙4.0");
        } else {
            blueToothManager = BlueToothManager.getInstance();
            if (blueToothManager != null) {
                // Beacon scanning starts alongside the lock scan; createOrder later reads the
                // tenant ids that BeaconManager restored.
                BeaconManager.getInstance().startScanDevice(OpenLockActivity.this);
                blueToothManager.setBlueHandler(blueHandler);
                openTagTextView.setText("正在匹配设备中");
                blueToothManager.beginScanDevice(bikeData.getBlueTooth().getMacAddress());
                // The key string goes through convertStringToByteArray and the password through
                // the hex parser, and both are passed together to the manager.
                key = ByteDataHelper.convertStringToByteArray(bikeData.getBlueTooth().getSecretKey(), false);
                password = ByteDataHelper.hexStringToBytes(bikeData.getBlueTooth().getPassword());
                blueToothManager.setKeyAndPassword(key, password);
            }
        }
    }

    @Override
    public void tryCreateOrder() {
        tryCount--;
        if (tryCount > 0) {
            getPresenter().createOrder(bikeNumber, BeaconManager.getInstance().getRestoreTenantIds());
        } else {
            closeLoading();
            showToast("订单创建失败");
            // After the last failed attempt the user is sent to MainActivity and this screen
            // closes.
            moveToActivity(MainActivity.class);
            finish();
        }
    }

    @Override
    public void createOrderSuccess(OrderInfoData info) {
        closeLoading();
        showToast("租车成功");
        // The order is cached and two events are sent through ObservableManager before moving to
        // OrderPayActivity.
        CacheManager.getInstance().saveCurrentOrderInfo(info);
        ObservableManager.getInstance().notify("exist_order_need_finish");
        ObservableManager.getInstance().notify("activity_finish");
        moveToActivity(OrderPayActivity.class);
        finish();
    }


    @Override
    public void scanBeacon() {
        BeaconManager.getInstance().startScanDevice(OpenLockActivity.this);
    }

    @Override
    public void moveGreenDepositPay(String message) {
        // Like the auth moves below, this sends "activity_finish" first, then opens the next
        // screen and closes this one.
        ObservableManager.getInstance().notify("activity_finish");
        Bundle bundle = new Bundle();
        // Tells the green deposit screen which activity opened it.
        bundle.putString("from_activity", getClass().getSimpleName());
        moveToActivity(bundle, GreenDepositActivity.class);
        finish();
    }

    @Override
    public void moveToAuth() {
        ObservableManager.getInstance().notify("activity_finish");
        moveToActivity(AuthActivity.class);
        finish();
    }

    @Override
    public void moveToAuthResult() {
        ObservableManager.getInstance().notify("activity_finish");
        moveToActivity(AuthResultActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops beacon scanning and both self-reposting runnables, so none of them runs after the
        // activity is destroyed.
        BeaconManager.getInstance().stopBluetoothScan();
        getHandler().removeCallbacks(loadingRunnable);
        getHandler().removeCallbacks(openLockRunnable);
    }

    private void backAction() {

        if (openLocking) {
            showToast("开锁中，不建议退出");
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While unlocking, every key press skips the activity's default handling and shows the
        // toast instead.
        if (openLocking) {
            showToast("开锁中，不建议退出");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
