/*
 * Runs AES in ECB mode without padding for both directions through one shared helper, which turns
 * any cipher error into a null result.
 */
package com.meldalin.app.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description:蓝牙锁通讯加解密，AES/ECB/NoPadding，
 * 每帧16字节，秘钥16字节；出错（长度不对等）时返回null
 */
public class EncryptUtil {

    private static final String TRANSFORMATION = "AES/ECB/NoPadding";

    /**
     * 加密
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        return doCipher(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * 解密
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return doCipher(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] doCipher(int mode, byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key must be 16, 24 or 32 bytes, and with NoPadding the data length must be a
            // multiple of 16; otherwise init or doFinal throws and null comes back.
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
