/*
 * Base class for the parsers; close shuts each given stream in turn, skipping nulls and ignoring
 * close failures so later streams still close.
 */
package com.pellavio.SMUtil.Util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 说明:解析工具基类
 */
public class Parser {

    /**
     * 关闭流，忽略为空的流及关闭异常
     * @param closeables 需关闭的流
     */
    protected static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) { }
            }
        }
    }
}
