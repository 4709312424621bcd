/*
 * Parses text into byte arrays in two formats: comma-separated numbers read per item as decimal or
 * hex, and a packed run of hex digit pairs; null or empty text gives an empty array.
 */
package com.meldalin.app.utils;

import android.text.TextUtils;

/**
 * Description:字节数据转换工具类
 */
public class ByteDataHelper {

    /**
     * 秘钥文本转字节数组。
     * 格式：逗号分隔的字节值，如 "58,96,67,42,92,1,33,31,41,30,15,78,12,19,40,37"（16个即AES秘钥），
     * isHex为false时每项按十进制解析（-128..255），为true时按十六进制解析（可带0x前缀）；项前后空格忽略。
     */
    public static byte[] convertStringToByteArray(String text, boolean isHex) {
        if (TextUtils.isEmpty(text)) {
            return new byte[0];
        }
        // split drops trailing empty items, so "1,2," gives two bytes, but an empty middle item as
        // in "1,,2" makes parseInt throw NumberFormatException.
        String[] items = text.split(",");
        byte[] result = new byte[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            int value;
            if (isHex) {
                if (item.startsWith("0x") || item.startsWith("0X")) {
                    item = item.substring(2);
                }
                value = Integer.parseInt(item, 16);
            } else {
                value = Integer.parseInt(item);
            }
            // The cast keeps the low 8 bits, so decimal 200 becomes -56 and hex ff becomes -1.
            result[i] = (byte) value;
        }
        return result;
    }

    /**
     * 十六进制文本转字节数组，每两个字符一个字节，不分大小写。
     * 格式：如开锁密码 "303030303030"（即6个ASCII字符 "000000"）；奇数长度时前面补0。
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (TextUtils.isEmpty(hexString)) {
            return new byte[0];
        }
        hexString = hexString.trim();
        // Trimming comes after the empty check, so blank text still ends as a zero-length array;
        // an odd "abc" becomes "0abc", giving the bytes 10 and -68.
        if (hexString.length() % 2 != 0) {
            hexString = "0" + hexString;
        }
        int length = hexString.length() / 2;
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
