package com.beltemex.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The "sign" header of the school API. It covers the request's own parameter map, the sign key,
 * the "starttime" header and the token:
 * <pre>
 *   text = k1=v1&amp;k2=v2&amp;...&amp;key=KEY&amp;starttime=T&amp;token=TOKEN
 *   sign = lower-case hex MD5 of text (UTF-8)
 * </pre>
 * The parameters are sorted by name (String order), and each value is written with
 * String.valueOf, so an int 15 and the string "15" sign alike (the form post sends both as "15").
 * Example: {studentid=15, date=2026-12-01}, key "k", starttime "1000", token "t" signs
 * "date=2026-12-01&amp;studentid=15&amp;key=k&amp;starttime=1000&amp;token=t".
 */
public class SignUtils {

    public static String getSign(HashMap<String, Object> params, String key, String starttime, String token) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
                text.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue())).append('&');
            }
        }
        text.append("key=").append(key)
                .append("&starttime=").append(starttime)
                .append("&token=").append(token);
        return md5(text.toString());
    }

    private static String md5(String text) {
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
