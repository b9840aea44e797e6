/*
 * Builds random letter-and-digit strings, used as SM4 keys.
 */
package com.pellavio.util;

import java.security.SecureRandom;

/**
 * 说明:格式及随机串工具
 */
public class FormatUtil {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成16位随机密钥(字母及数字)
     * @return 随机密钥
     */
    public static String CreateAeskey() {
        return CreateAeskey(16);
    }

    /**
     * 生成指定长度的随机串(字母及数字)
     * @param length 长度
     * @return 随机串
     */
    public static String CreateAeskey(int length) {
        StringBuilder buf = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 62 in CHARS by SecureRandom; a length of
            // 0 yields an empty string.
            buf.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return buf.toString();
    }
}
