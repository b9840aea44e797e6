package com.pellavio.util;

/**
 * 说明:日志输出
 */
public class Log {

    /**
     * 输出一行日志到控制台
     * @param message 日志内容
     */
    public static void Write(String message) {
        // Plain System.out, so a test that swaps System.out captures these lines.
        System.out.println(message);
    }
}
