/*
 * Joins text into a single string after dropping every line that starts with a hyphen. Lines are
 * joined without line breaks. The byte overload decodes UTF-8 and passes the result to the string
 * overload.
 */
package com.pellavio.SMUtil.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * 说明:读取文本内容,跳过以"-"开头的行(如证书头尾标记)
 */
public class BufReader {

    public static String read(String source) throws CryptoException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new StringReader(source));
            StringBuilder buf = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are not added back, so "-----X-----\nAB\nCD" yields "ABCD". Input
                // made only of marker lines yields an empty string.
                if (!line.startsWith("-")) {
                    buf.append(line);
                }
            }

            return buf.toString();
        } catch (IOException e) {
            throw new CryptoException("字符流读取异常", e);
        } finally {
            if (reader != null) {
                try {
                    // A failure on close is ignored so that it cannot replace the returned text or
                    // an earlier exception.
                    reader.close();
                } catch (IOException ignored) { }
            }
        }
    }

    public static String read(byte[] source) throws CryptoException {
        if (source == null) {
            throw new NullPointerException("源数据不能为空");
        }

        try {
            return read(new String(source, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException("字符编码异常", e);
        }
    }
}
