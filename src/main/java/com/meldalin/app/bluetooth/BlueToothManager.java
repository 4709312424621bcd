/*
 * Drives one BLE connection to a lock device through a process-wide singleton. Callers set a
 * Handler, call beginScanDevice to resolve the target, then call a command method such as
 * openBlueToothLock. Each command method either writes an encrypted 16-byte frame, or closes any
 * old GATT and calls connectGatt when no usable connection exists. The GATT callback then
 * discovers services, enables notifications, requests a token once the descriptor write completes,
 * and decrypts each notified reply into a Handler message with a numeric what code. The token,
 * key, characteristics and mBluetoothGatt are fields shared by callers and callbacks.
 */
package com.meldalin.app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;

import com.meldalin.app.BaseApplication;
import com.meldalin.app.utils.EncryptUtil;

import java.util.UUID;

/**
 * Level 18 is the platform level where the BluetoothGatt and LeScanCallback APIs used here first
 * appear.
 */
@RequiresApi(api = 18)
public class BlueToothManager {

    /**
     * Service looked up in onServicesDiscovered; both characteristics below are taken from it.
     */
    public final static UUID bltServerUUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");

    /**
     * Characteristic whose notifications deliver the device's encrypted replies to
     * onCharacteristicChanged.
     */
    public final static UUID readDataUUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");

    /**
     * Characteristic that sendData writes encrypted command frames to.
     */
    public final static UUID writeDataUUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");

    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it makes the device start notifying on the read characteristic.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Current GATT client or null; the command methods set it through connectGatt and the
     * disconnect callback clears it, so non-null alone does not mean services are discovered yet.
     */
    private BluetoothGatt mBluetoothGatt;

    private Handler blueHandler;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Set in onServicesDiscovered and not cleared on disconnect; the command methods treat a
     * non-null writeCharacteristic together with a non-null mBluetoothGatt as ready to send.
     */
    private BluetoothGattCharacteristic readCharacteristic;

    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Session bytes copied from plaintext bytes 3 to 6 of the 0x06, 0x02 reply into bytes 4 to 7
     * of the query frames and bytes 9 to 12 of the unlock frame; all zero until the first such
     * reply.
     */
    private byte[] token = new byte[4];

    /**
     * Key handed to EncryptUtil both for outgoing commands and for decrypting notifications;
     * setKeyAndPassword replaces it.
     */
    private byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Copied into the unlock frame from index 3 on; a 6-byte password fills indexes 3 to 8 and
     * stops just before the token at 9.
     */
    private byte[] password = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
    /**
     * Sent on every new connection; onCharacteristicChanged takes the token from a reply whose
     * first two bytes are 0x06, 0x02.
     */
    private byte[] getTokenCommand = {0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


    /**
     * Shared with callers through getTargetDevice and filled either by beginScanDevice or by the
     * scan callback.
     */
    private TargetBlueToothDevice targetDevice = new TargetBlueToothDevice();

    /**
     * Address the caller asked for; when the accepted scan result has this address, what 2 is
     * posted and scanning stops.
     */
    private String blueToothMacAddress;

    // 未连接时请求了开锁：连接拿到token后再开锁
    private boolean openAfterToken;

    /**
     * Keeps the strongest matching advertiser in targetDevice and reports once the accepted device
     * is the requested one.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // 判断是否是需要的设备
                    if (scanRecord == null || scanRecord.length < 7
                            || scanRecord[5] != 0x01 || scanRecord[6] != 0x02) {
                        // Rejects records too short to hold indexes 5 and 6, or whose bytes there
                        // are not 0x01 and 0x02.
                        return;
                    }

                    String nowAddress = device.getAddress();

                    // Same device seen with a changed RSSI: only the stored RSSI changes; an
                    // unchanged RSSI falls to the else-if, which does nothing unless no device is
                    // stored.
                    if (nowAddress.equals(targetDevice.macAddress) && targetDevice.rssi != rssi){
                        targetDevice.rssi = rssi;
                        if (device.getAddress().equals(blueToothMacAddress)) {
                            blueHandler.sendMessage(blueHandler.obtainMessage(2));
                            stopScanDevice();
                        }
                    } else if (rssi > targetDevice.rssi || targetDevice.device == null) {
                        // A different device replaces the stored one only with a stronger signal
                        // or when none is stored: stored -70, new -60 wins, new -80 is ignored.
                        // Since rssi starts at 0, a first negative reading gets in only through
                        // the null-device test.
                        targetDevice.device = device;
                        targetDevice.name = device.getName();
                        targetDevice.macAddress = nowAddress;
                        targetDevice.rssi = rssi;
                        if (device.getAddress().equals(blueToothMacAddress)) {
                            blueHandler.sendMessage(blueHandler.obtainMessage(2));
                            stopScanDevice();
                        }
                    }
                }
            };

    /**
     * Application context taken in the constructor and passed to connectGatt.
     */
    private Context context;

    /**
     * Runs the handshake in order: connected, discover services, enable notifications, request
     * token, then handle replies.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result arrives in onServicesDiscovered, which waits here 500 ms after the
                // connected state first.
                gatt.discoverServices();
            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // Locks on the manager so this reset cannot interleave with the synchronized
                // command methods, which also replace mBluetoothGatt and set openAfterToken; any
                // pending unlock is dropped on disconnect.
                synchronized (BlueToothManager.this) {
                    openAfterToken = false;
                    if (mBluetoothGatt != null) {
                        // After close and null, the next command method takes its connect path.
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only a successful discovery continues the handshake; on failure nothing more is
                // sent and no token is fetched.
                BluetoothGattService service = gatt.getService(bltServerUUID);
                readCharacteristic = service.getCharacteristic(readDataUUID);
                writeCharacteristic = service.getCharacteristic(writeDataUUID);
                // Enabling notification locally is not enough by itself; the descriptor must also
                // be written so the device starts sending.
                gatt.setCharacteristicNotification(readCharacteristic, true);
                BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);

            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Runs after the descriptor write whatever its status, so each connection begins by
            // fetching a fresh token.
            sendData(getTokenCommand);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            byte[] values = characteristic.getValue();
            // Replies shorter than 16 bytes are dropped; longer ones are cut to their first 16
            // bytes before decrypting.
            if (values == null || values.length < 16) {
                return;
            }
            byte[] cipherFrame = new byte[16];
            System.arraycopy(values, 0, cipherFrame, 0,16);
            byte[] plainText = EncryptUtil.decrypt(cipherFrame, key);
            // A decrypt result that is null or not exactly 16 bytes is ignored, and no message is
            // posted.
            if (plainText == null || plainText.length != 16){
                return;
            }
            // Replies are told apart by their first two plaintext bytes; byte 3 carries the status
            // or value.
            if (plainText[0] == 0x06 && plainText[1] == 0x02) {
                token[0] = plainText[3];
                token[1] = plainText[4];
                token[2] = plainText[5];
                token[3] = plainText[6];
                // Finishes an unlock asked for while disconnected; the flag is cleared first so a
                // later token reply does not unlock again.
                if (openAfterToken) {
                    openAfterToken = false;
                    openBlueToothLock();
                }
            } else if (plainText[0] == 0x05 && plainText[1] == 0x02) {
                // 若值为0回调，否则回调失败原因
                if (plainText[3] == 0) {
                    // what 3 carries no object; failure uses what 1 with a fixed text rather than
                    // the device's status byte.
                    Message msg = blueHandler.obtainMessage(3);
                    blueHandler.sendMessage(msg);
                } else {
                    Message msg = blueHandler.obtainMessage(1, "开锁失败");
                    blueHandler.sendMessage(msg);
                }
            } else if (plainText[0] == 0x05 && plainText[1] == 0x08) {
                // Reply 0x05, 0x08: status 0 posts what 4, any other value posts what 5.
                if (plainText[3] == 0) {
                    Message msg = blueHandler.obtainMessage(4);
                    blueHandler.sendMessage(msg);
                } else {
                    Message msg = blueHandler.obtainMessage(5);
                    blueHandler.sendMessage(msg);
                }
            } else if (plainText[0] == 0x02 && plainText[1] == 0x02) {
                // Reply 0x02, 0x02: 0xFF posts what 6; otherwise byte 3 goes out as a signed
                // decimal string with what 7, so 0x50 becomes "80" and 0x90 becomes "-112".
                if (plainText[3] == (byte) 0xFF) {
                    Message msg = blueHandler.obtainMessage(6);
                    blueHandler.sendMessage(msg);
                } else {
                    Message msg = blueHandler.obtainMessage(7, String.valueOf(plainText[3]));
                    blueHandler.sendMessage(msg);
                }
            }else if (plainText[0] == 0x05 && plainText[1] == 0x0f) {
                // Byte 3 is sent as a signed decimal string, as in the what 7 case.
                Message msg = blueHandler.obtainMessage(8, String.valueOf(plainText[3]));
                blueHandler.sendMessage(msg);
            } else if (plainText[0] == 0x06){
            }
        }
    };

    /**
     * Private so the holder creates the only instance; enable is asynchronous, so the radio may
     * still be off when the constructor returns.
     */
    private BlueToothManager() {
        context = BaseApplication.getInstance().getApplicationContext();
        mBluetoothAdapter = getDefaultAdapter(context);
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }


    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that happen once across threads.
     */
    private static class BlueToothManagerHolder {
        final static private BlueToothManager instance = new BlueToothManager();
    }

    public static BlueToothManager getInstance() {
        return BlueToothManagerHolder.instance;
    }



    /**
     * Must be set before beginScanDevice or any connection, since every result is posted to it
     * directly.
     */
    public void setBlueHandler(Handler handler) {
        this.blueHandler = handler;
    }

    /**
     * Returns the live shared object, so callers see later scan updates and clear().
     */
    public TargetBlueToothDevice getTargetDevice(){
        return targetDevice;
    }

    /**
     * Stops any earlier scan and drops any connection before resolving the new address.
     */
    public void beginScanDevice(String macAddress) {
        if (mBluetoothAdapter != null) {
            blueToothMacAddress = macAddress;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            // getRemoteDevice builds a device object for any valid address without contacting it,
            // so scanning runs only if it returns null; a malformed address makes it throw.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(blueToothMacAddress);
            if (device != null) {
                System.out.println("直接拿到设备");
                targetDevice.device = device;
                targetDevice.name = device.getName();
                targetDevice.macAddress = blueToothMacAddress;
                // Reports what 2 at once and leaves targetDevice.rssi unchanged.
                blueHandler.sendMessage(blueHandler.obtainMessage(2));
            } else {
                System.out.println("开启扫描来寻找设备");
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
    }

    public void stopScanDevice(){
        if (mBluetoothAdapter != null){
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Uses the BluetoothManager system service from API 18 up and the static adapter below that;
     * returns null on hardware without Bluetooth.
     */
    public BluetoothAdapter getDefaultAdapter(Context context) {
        BluetoothAdapter bluetoothAdapter = null;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * Sends the unlock frame only when connected to targetDevice with services discovered;
     * otherwise reconnects and sets openAfterToken so the token reply calls this method again.
     */
    public synchronized void openBlueToothLock() {

        if (mBluetoothGatt != null && writeCharacteristic != null) {
            if (mBluetoothGatt.getDevice().getAddress().equals(targetDevice.device.getAddress())) {
                // Layout: bytes 0 to 2 header, 3 to 8 password placeholder overwritten by the loop
                // below, 9 to 12 token, 13 to 15 zero.
                byte[] openLock = {0x05, 0x01, 0x06, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,//固定密码
                        token[0], token[1], token[2], token[3], 0x00, 0x00, 0x00
                };
                for (int i = 0, size = password.length; i < size; i++) {
                    openLock[i+3] = password[i];
                }
                sendData(openLock);
            } else {
                // Connected to a different device, so the connection is replaced before unlocking.
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                openAfterToken = true;
                // connectGatt returns at once; the unlock runs later from onCharacteristicChanged
                // once the token arrives.
                mBluetoothGatt = targetDevice.device.connectGatt(context, false, mGattCallback);
            }
        } else {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            openAfterToken = true;
            mBluetoothGatt = targetDevice.device.connectGatt(context, false, mGattCallback);
        }
    }

    /**
     * Same connect-or-send pattern, but it compares against targetDevice.macAddress and sets no
     * flag, so a call that must connect sends nothing; calling again after the token reply sends
     * the query.
     */
    public synchronized void checkElectric() {
        if (mBluetoothGatt != null && writeCharacteristic != null) {
            if (mBluetoothGatt.getDevice().getAddress().equals(targetDevice.macAddress)) {
                // Query layout: two opcode bytes, 0x01, 0x01, token at indexes 4 to 7, then eight
                // zero bytes.
                byte[] checkElectricCommand = {0x02, 0x01, 0x01, 0x01,
                        token[0], token[1], token[2], token[3],
                        0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00
                };
                sendData(checkElectricCommand);
            } else {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                if (targetDevice.device != null) {
                    mBluetoothGatt = targetDevice.device.connectGatt(context, false, mGattCallback);
                }
            }
        } else {
            if (targetDevice.device != null) {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                mBluetoothGatt = targetDevice.device.connectGatt(context, false, mGattCallback);
            }
        }
    }

    /**
     * Same connect-or-send pattern as checkElectric, with opcode 0x05, 0x0e.
     */
    public synchronized void checkLockState(){
        if (mBluetoothGatt != null && writeCharacteristic != null) {
            if (mBluetoothGatt.getDevice().getAddress().equals(targetDevice.macAddress)) {
                byte[] checkLockStateCommand = {0x05, 0x0e, 0x01, 0x01,
                        token[0], token[1], token[2], token[3],
                        0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00
                };
                sendData(checkLockStateCommand);
            } else {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                if (targetDevice.device != null) {
                    mBluetoothGatt = targetDevice.device.connectGatt(context, false, mGattCallback);
                }
            }
        } else {
            if (targetDevice.device != null) {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                mBluetoothGatt = targetDevice.device.connectGatt(context, false, mGattCallback);
            }
        }
    }

    /**
     * Same connect-or-send pattern as checkElectric, with opcode 0x06, 0x05.
     */
    public synchronized void getCloseLockTime(){
        if (mBluetoothGatt != null && writeCharacteristic != null) {
            if (mBluetoothGatt.getDevice().getAddress().equals(targetDevice.macAddress)) {
                byte[] closeLockTimeCommand = {0x06, 0x05, 0x01, 0x01,
                        token[0], token[1], token[2], token[3],
                        0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00
                };
                sendData(closeLockTimeCommand);
            } else {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                if (targetDevice.device != null) {
                    mBluetoothGatt = targetDevice.device.connectGatt(context, false, mGattCallback);
                }
            }
        } else {
            if (targetDevice.device != null) {
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                mBluetoothGatt = targetDevice.device.connectGatt(context, false, mGattCallback);
            }
        }
    }

    /**
     * Encrypts with the current key and sends nothing when encryption returns null or there is no
     * connection; writeCharacteristic must already be set by onServicesDiscovered. Called both by
     * the locked command methods and from the GATT callback without the lock.
     */
    public void sendData(byte[] data) {
        byte[] cipherText = EncryptUtil.encrypt(data, key);
        if (cipherText != null && mBluetoothGatt != null) {
            writeCharacteristic.setValue(cipherText);
            mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * Only requests a disconnect; close and nulling happen when the disconnected state reaches
     * onConnectionStateChange, and clearing targetDevice means beginScanDevice must run again.
     */
    public void exitBlueToothConnect() {
        if (mBluetoothGatt != null) {
            System.out.println("断开连接");
            mBluetoothGatt.disconnect();
            targetDevice.clear();
        }
    }

    /**
     * Takes effect on the next frame sent or received, since sendData and the notify handler read
     * these fields each time.
     */
    public void setKeyAndPassword(byte[] key, byte[] password){
        this.key = key;
        this.password = password;
    }



}
