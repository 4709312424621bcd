package com.meldalin.app.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters. Params and headers are merged in key order; the sign is the lowercase
 * hex MD5 of "k1=v1&k2=v2&...&key=" + SIGN_KEY over the raw values (null as ""). The returned map
 * holds every value URL-encoded (UTF-8) plus "sign", ready for the encoded = true maps of
 * ApiManagerService.
 */
public class NativeHelper {

    private static final String SIGN_KEY = "meldalin-sign-key";

    private static class NativeHelperHolder {
        private static final NativeHelper instance = new NativeHelper();
    }

    private NativeHelper() {
    }

    public static NativeHelper getInstance() {
        return NativeHelperHolder.instance;
    }

    /**
     * 生成带签名的请求参数
     *
     * @param params  业务参数，可为null
     * @param headers 公共参数（AppUtils.getHeaderMap()）
     */
    public Map<String, String> generateSignParams(HashMap<String, String> params, HashMap<String, String> headers) {
        TreeMap<String, String> merged = new TreeMap<>();
        if (params != null) {
            merged.putAll(params);
        }
        if (headers != null) {
            merged.putAll(headers);
        }
        StringBuilder signText = new StringBuilder();
        Map<String, String> result = new HashMap<>();
        try {
            for (Map.Entry<String, String> entry : merged.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                signText.append(entry.getKey()).append("=").append(value).append("&");
                result.put(entry.getKey(), URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        signText.append("key=").append(SIGN_KEY);
        result.put("sign", md5(signText.toString()));
        return result;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
