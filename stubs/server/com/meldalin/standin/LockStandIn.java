/*
 * Stand-in for the bike's Bluetooth lock, a device no test host has: the lock's side of the
 * protocol the app's BlueToothManager speaks, over Robolectric's Bluetooth shadows.
 * <p>
 * Service 0000fee7 with a notify characteristic 000036f6 (and its 2902 descriptor) and a write
 * characteristic 000036f5. Each frame is 16 bytes, AES/ECB/NoPadding with the bike's key:
 * 06 01 (token) -> 06 02 04 + 4-byte token; 05 01 (open) -> 05 02 01 00 (opened);
 * 02 01 (battery) -> 02 02 01 + level; reportClosed() sends 05 08 01 00 (closed). Other frames,
 * and frames that do not decrypt to one of these (a wrong key), get no answer.
 * <p>
 * A test or launcher calls serve() on the main thread while idling the main looper: it takes the
 * app's newest open gatt for the mac, connects it once (offering the service), and answers each
 * frame written since the last call (only the latest if the app wrote several in between).
 */
package com.meldalin.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LockStandIn {
    private static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String mac;
    private final byte[] key;
    private final int batteryLevel;
    private final byte[] token = {0x1a, 0x2b, 0x3c, 0x4d};

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private byte[] lastFrame;
    private int opens;

    /**
     * @param mac          the lock's address, as the app gets it (upper case, "AA:BB:CC:DD:EE:FF")
     * @param key          the bike's 16-byte AES key (the bytes the app derives from the secret key)
     * @param batteryLevel the level answered to 02 01 (0xFF = the app's "no reading")
     */
    public LockStandIn(String mac, byte[] key, int batteryLevel) {
        this.mac = mac;
        this.key = key;
        this.batteryLevel = batteryLevel;
    }

    public void serve() {
        BluetoothGatt newest = findAppGatt();
        if (newest == null) {
            return;
        }
        if (newest != gatt) {
            connect(newest);
        }
        byte[] written;
        // Answering may make the app write its next frame at once, so read again until no new one.
        while ((written = shadowOf(gatt).getLatestWrittenBytes()) != null && written != lastFrame) {
            lastFrame = written;
            answer(written);
        }
    }

    /** How many open frames (05 01) the app has sent. */
    public int opens() {
        return opens;
    }

    /**
     * The rider has closed the lock by hand: tells the connected app (05 08, status 0).
     * Returns false when no app connection is open.
     */
    public boolean reportClosed() {
        if (gatt == null || !shadowOf(gatt).isConnected() || shadowOf(gatt).isClosed()) {
            return false;
        }
        send(new byte[]{0x05, 0x08, 0x01, 0x00});
        return true;
    }

    private BluetoothGatt findAppGatt() {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        for (int i = gatts.size() - 1; i >= 0; i--) {
            if (!shadowOf(gatts.get(i)).isClosed()) {
                return gatts.get(i);
            }
        }
        return null;
    }

    private void connect(BluetoothGatt appGatt) {
        gatt = appGatt;
        lastFrame = null;
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic writeCharacteristic = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(writeCharacteristic);

        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        // -> the app's onConnectionStateChange(connected), which discovers the service, enables
        // notifications and asks for the token, all before this returns.
        shadowGatt.notifyConnection(mac);
    }

    private void answer(byte[] written) {
        if (written.length != 16) {
            return; // the descriptor write (enable notifications), not a frame
        }
        byte[] plain = crypt(Cipher.DECRYPT_MODE, written);
        if (plain[0] == 0x06 && plain[1] == 0x01) {
            send(new byte[]{0x06, 0x02, 0x04, token[0], token[1], token[2], token[3]});
        } else if (plain[0] == 0x05 && plain[1] == 0x01) {
            opens++;
            send(new byte[]{0x05, 0x02, 0x01, 0x00});
        } else if (plain[0] == 0x02 && plain[1] == 0x01) {
            send(new byte[]{0x02, 0x02, 0x01, (byte) batteryLevel});
        }
    }

    /** Pads the frame to 16 bytes, encrypts it and notifies it the way the system does. */
    private void send(byte[] head) {
        byte[] frame = new byte[16];
        System.arraycopy(head, 0, frame, 0, head.length);
        byte[] value = crypt(Cipher.ENCRYPT_MODE, frame);
        notifyCharacteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic, value);
    }

    private byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("lock stand-in: AES failed", e);
        }
    }
}
