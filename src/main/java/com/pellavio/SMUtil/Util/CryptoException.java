/*
 * Unchecked exception for crypto and file failures, optionally wrapping the underlying cause.
 */
package com.pellavio.SMUtil.Util;

/**
 * 说明:国密算法处理异常
 */
public class CryptoException extends RuntimeException {

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
