/*
 * Gathers nearby beacons from the Minew SDK during a bounded scan and turns them into a
 * comma-separated ID string. The single instance comes from a lazy holder. initAdapter gets the
 * platform adapter and switches Bluetooth on. startScanDevice resets the shared beaconList and
 * scanCount and installs a ranging listener that filters beacons into the list and stops the scan
 * after 50 rounds. getRestoreTenantIds reads whatever the list holds at call time.
 */
package com.meldalin.app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.minew.beacon.BeaconValueIndex;
import com.minew.beacon.BluetoothState;
import com.minew.beacon.MinewBeacon;
import com.minew.beacon.MinewBeaconManager;
import com.minew.beacon.MinewBeaconManagerListener;

import java.util.ArrayList;
import java.util.List;

/*
    信标接口管理类
 */
public class BeaconManager {

    /**
     * Beacons accepted in the current scan. contains() deduplicates by MinewBeacon equality.
     */
    private List<MinewBeacon> beaconList = new ArrayList<>();

    private MinewBeaconManager minewBeaconManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Ranging rounds left before the scan stops. It drops once per onRangeBeacons call, however
     * many beacons that batch holds.
     */
    private int scanCount;

    /**
     * The JVM initializes this holder, and so the instance, once, on the first getInstance call.
     */
    private static class BeaconManagerHolder {
        public static final BeaconManager instance = new BeaconManager();
    }

    private BeaconManager() {

    }

    public static BeaconManager getInstance() {
        return BeaconManagerHolder.instance;
    }


    /**
     * 初始化蓝牙adapter
     * @param context
     */
    public void initAdapter(Context context) {
        // Null on devices without Bluetooth, so later steps check for it.
        mBluetoothAdapter = getDefaultAdapter(context);
        startUpBluetooth();
    }

    /**
     * 开启蓝牙
     */
    public void startUpBluetooth() {
        // Only asks for a switch-on when the radio is off. With a null adapter this does nothing.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    /**
     * 开启扫描蓝牙信标信号
     */
    public void startScanDevice(Context context) {
        // Reset on every start, so a new scan gets a full 50 rounds and an empty list.
        scanCount = 50;
        beaconList.clear();
        startUpBluetooth();
        if (minewBeaconManager == null) {
            // Created once and reused. Each call only swaps in a fresh listener.
            minewBeaconManager = MinewBeaconManager.getInstance(context);
        }
        minewBeaconManager.setDeviceManagerDelegateListener(new MinewBeaconManagerListener() {
            @Override
            public void onAppearBeacons(List<MinewBeacon> list) {

            }

            @Override
            public void onDisappearBeacons(List<MinewBeacon> list) {

            }

            @Override
            public void onRangeBeacons(List<MinewBeacon> list) {
                // Decremented before filtering, so empty batches also use up a round.
                scanCount--;
                for(MinewBeacon minewBeacon : list) {
                    String uuid = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_UUID).getStringValue();
                    String battery = minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_BatteryLevel).getStringValue();
                    // Keeps a beacon only if its UUID equals the fixed value and its battery
                    // string is not "0". contains() stops the same beacon being added again in
                    // later rounds.
                    if(!TextUtils.isEmpty(uuid) && uuid.equals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825") &&!battery.equals("0") && !beaconList.contains(minewBeacon)) {
                        beaconList.add(minewBeacon);
                    }

                }
                // After the 50th round scanCount reaches 0 and the SDK scan stops. beaconList
                // stays filled for getRestoreTenantIds.
                if (scanCount <= 0) {
                    stopBluetoothScan();
                }
            }

            @Override
            public void onUpdateState(BluetoothState bluetoothState) {

            }
        });
        // Without an adapter (no Bluetooth, or initAdapter not run) or with Bluetooth still off
        // (enable() returns before the radio is on), no scan starts and this method must be
        // called again.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            minewBeaconManager.startScan();
        }
    }


    /**
     * 停止扫描蓝牙信标信号
     */
    public void stopBluetoothScan() {
        if (minewBeaconManager != null) {
            minewBeaconManager.stopScan();
        }
        System.out.println("结束扫描");
    }

    public BluetoothAdapter getDefaultAdapter(Context context) {
        BluetoothAdapter bluetoothAdapter = null;
        // API 17 and below use the static accessor. API 18 and above use the system
        // BluetoothManager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * Formats each kept beacon as major-minor-MAC. For example, beacons with major 10 and minor 1
     * and 2 give "10-1-m1,10-2-m2". An empty list yields "".
     */
    public String getRestoreTenantIds() {
        String majorMinorStr = "";
        for(MinewBeacon minewBeacon : beaconList) {
            String beaconId = String.format("%s-%s-%s",minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Major).getStringValue(),
                    minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_Minor).getStringValue(),
                    minewBeacon.getBeaconValue(BeaconValueIndex.MinewBeaconValueIndex_MAC).getStringValue());
            majorMinorStr += beaconId +",";
        }
        if (majorMinorStr.length() > 0) {
            // Drops the comma after the last entry.
            majorMinorStr = majorMinorStr.substring(0, majorMinorStr.length() - 1);
        }
        return majorMinorStr;
    }

    /**
     * 判断bluetooth
     */
    public void checkBleDevice(Context context){
        if (null != mBluetoothAdapter ) {
            // 判断是否需要打开蓝牙,如果打开,则不走onActivityResult方法
            if(!mBluetoothAdapter.isEnabled()){
                Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Required because startActivity from a non-Activity context, such as the
                // application context, needs a new task.
                intentBtEnabled.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentBtEnabled);
            }
        }else{
            Log.i("blueTooth","该手机不支持蓝牙");
        }
    }
}
