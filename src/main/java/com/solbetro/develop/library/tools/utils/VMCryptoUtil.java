package com.solbetro.develop.library.tools.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述：加密工具
 */
public class VMCryptoUtil {

    /**
     * 字符串 MD5 加密
     *
     * @param str 原字符串，按 UTF-8 编码
     * @return 32 位小写十六进制 MD5
     */
    public static String cryptoStr2MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
