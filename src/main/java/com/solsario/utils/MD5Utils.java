package com.solsario.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要：明文密码 → 32位小写十六进制MD5
 */
public class MD5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5Password(String password) {
        if (password == null) {
            password = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(password.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[result.length * 2];
            for (int i = 0; i < result.length; i++) {
                out[i * 2] = HEX[(result[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[result[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
