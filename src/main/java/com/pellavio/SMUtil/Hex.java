package com.pellavio.SMUtil;

/**
 * <p>
 * 16进制编码工具
 * </p>
 */
public class Hex {

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // Bouncy Castle writes lowercase hex, two characters per byte.
        return org.bouncycastle.util.encoders.Hex.toHexString(bytes);
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hex 16进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hex) {
        // Malformed hex throws Bouncy Castle's DecoderException, not CryptoException.
        return org.bouncycastle.util.encoders.Hex.decode(hex);
    }
}
