/*
 * Reads a whole certificate or key file into memory, turning any IOException into an unchecked
 * CryptoException whose message carries the path.
 */
package com.pellavio.SMUtil.Util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 说明:读取证书或密钥文件内容
 */
public class FileParser extends Parser {

    /**
     * 读取文件内容
     * @param path 文件路径
     * @return 文件字节数组
     */
    public static byte[] parse(String path) throws CryptoException {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new CryptoException("读取文件异常:" + path, e);
        }
    }
}
