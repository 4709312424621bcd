/*
 * Bridges lock commands to the BlueToothManager singleton and drives them with runnables on one
 * main-looper handler. Opening re-sends every 500 ms while a device is connected. Battery queries
 * repeat each second, up to 10 times. closeHandler receives the manager's messages: code 2 starts
 * a battery query, 7 stores the battery value, 4 reports the close result with beacon IDs through
 * the listener, and 3 stops the open loop. initClose must run before the other calls have any
 * effect. closeBlueToothConnect drops the manager, so initClose must run again afterwards.
 */
package com.meldalin.app.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.utils.ByteDataHelper;

/*
    BlueToothManager 类的桥接器
 */
public class BlueToothLockManager {

    //读取看秘钥密码
    private byte[] key = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Replaced together with key by setOpenLockKeyPassWord.
     */
    private byte[] password = new byte[] {0x30, 0X30, 0X30, 0x30, 0X30, 0x30};

    /**
     * Last battery value from message 7, passed on in closeSuccess. Reset only when initClose
     * creates the manager.
     */
    private String electricNum = "";//电量数
    /**
     * Battery query attempts left. Each queryLockElectric resets it to 10.
     */
    private int countElectric = 10;
    /**
     * Lazily created. Both runnables post to this one queue, so removeCallbacks in other methods
     * reaches them.
     */
    private Handler mHandler;

    private BlueToothManager blueToothManager;
    private CloseLockListener closeLockListener;//关锁状态回调接口

    private static class BlueToothLockManagerHolder {
        private static final BlueToothLockManager instance =  new BlueToothLockManager();
    }

    private BlueToothLockManager(){

    }

    public static BlueToothLockManager getInstance() {
        return BlueToothLockManagerHolder.instance;
    }

    public BlueToothManager getBlueToothManager() {
        return blueToothManager;
    }

    //初始化关锁对象
    public void initClose() {
        if(blueToothManager == null) {
            blueToothManager = BlueToothManager.getInstance();

            // Routes the manager's messages to closeHandler. A later setLockHandler call replaces
            // it, after which closeHandler gets nothing.
            blueToothManager.setBlueHandler(closeHandler);

            electricNum = "";
        }
    }

    public void setLockHandler(Handler handler) {
        if(blueToothManager != null) {
            blueToothManager.setBlueHandler(handler);
        }
    }

    /**
     * 设置关锁状态回调接口
     * @param closeLockListener
     */
    public void setCloseLockListener(CloseLockListener closeLockListener) {
        this.closeLockListener = closeLockListener;
    }

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    //扫描附近的蓝牙设备
    public void beginScanLockDevice(boolean isForce, String macAddress) {
        if(blueToothManager != null) {
            // isForce rescans even while a device is connected.
            if(isForce || blueToothManager.getTargetDevice().device == null) {//当前无连接就去执行扫描
                blueToothManager.beginScanDevice(macAddress);
            }
        }
    }

    //设置读取设备key和密码
    public void setOpenLockKeyPassWord(String keyStr, String passWordStr) {
        // Parsed and stored here, but only forwarded if the manager already exists. initClose does
        // not forward them later.
        key = ByteDataHelper.convertStringToByteArray(keyStr, false);
        password = ByteDataHelper.hexStringToBytes(passWordStr);

        if(blueToothManager != null) {
            blueToothManager.setKeyAndPassword(key, password);
        }
    }

    /**
     * 开锁，设备已连接时反复发送开锁命令
     */
    public void openLock() {
        if (blueToothManager != null && blueToothManager.getTargetDevice().device != null) {
            // Starts the open loop. It keeps running until message 3 removes it or the device is
            // gone.
            getHandler().post(openLockRunnable);
        }
    }

    //查询设备电量
    public void queryLockElectric() {
        if (blueToothManager != null && blueToothManager.getTargetDevice().device != null) {
            countElectric = 10;
            // Removing first keeps a single polling loop.
            getHandler().removeCallbacks(checkElectricRunnable);
            getHandler().post(checkElectricRunnable);
        }
    }

    /**
     * 扫描附近的信标信号信息
     */
    public void scanNearBeaconStation() {
        BeaconManager.getInstance().startScanDevice(BaseApplication.getInstance().getApplicationContext());
    }




    //关锁回调解析
    Handler closeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case 2:
                    queryLockElectric();
                    break;
                case 7:
                    electricNum = String.valueOf(msg.obj);
                    // Polling stops early only when a battery value and at least one beacon are
                    // both known. Otherwise it runs until countElectric is used up.
                    if(!TextUtils.isEmpty(electricNum) && !TextUtils.isEmpty(BeaconManager.getInstance().getRestoreTenantIds())) {
                        getHandler().removeCallbacks(checkElectricRunnable);
                    }
                    break;
                case 4:
                    String beaconStation = BeaconManager.getInstance().getRestoreTenantIds();
                    if(closeLockListener != null) {
                        // With no beacons found it rescans, reports failure and resumes sending
                        // open commands.
                        if(TextUtils.isEmpty(beaconStation)) {
                            scanNearBeaconStation();
                            closeLockListener.closeFailed();
                            getHandler().post(openLockRunnable);
                        } else {
                            // The beacon string is the getRestoreTenantIds format, such as
                            // "10-1-m1".
                            closeLockListener.closeSuccess(electricNum, beaconStation);
                        }
                    }
                    break;
                case 3:
                    getHandler().removeCallbacks(openLockRunnable);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    Runnable checkElectricRunnable=new Runnable() {
        @Override
        public void run() {
            if(blueToothManager != null && blueToothManager.getTargetDevice().device != null) {
                // Starting at 10, it sends checks at roughly 0 through 9 seconds. After the tenth
                // check the count is 0 and it does not re-post.
                countElectric --;
                blueToothManager.checkElectric();
                if(countElectric > 0) {
                    getHandler().postDelayed(this, 1000);
                }
            }
        }
    };

    Runnable openLockRunnable = new Runnable() {
        @Override
        public void run() {
            if(blueToothManager != null && blueToothManager.getTargetDevice().device != null) {
                // 设备已连接时发送开锁命令
                blueToothManager.openBlueToothLock();
                // Re-posts itself every 500 ms. It stops once the device is null or message 3
                // removes it.
                getHandler().postDelayed(this, 500);
            }
        }
    };

    /**
     * 关闭连接
     */
    public void closeBlueToothConnect() {
        // Stops battery polling and the beacon scan. Nulling the manager then makes the other
        // methods do nothing until initClose.
        getHandler().removeCallbacks(checkElectricRunnable);
        BeaconManager.getInstance().stopBluetoothScan();
        if(blueToothManager != null) {
            blueToothManager.exitBlueToothConnect();
            blueToothManager = null;
        }
    }
}
