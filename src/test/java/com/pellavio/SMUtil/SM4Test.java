/*
 * Round-trips data through SM4 in ECB mode with string keys and in CBC mode with generated hex
 * keys, and expects a wrong key to throw.
 */
package com.pellavio.SMUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pellavio.SMUtil.Util.CryptoException;
import com.pellavio.util.FormatUtil;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SM4Test {

    @Test
    public void ecbWithStringKey() {
        // The generated string is 16 ASCII characters, which gives the 16 bytes an SM4 key needs.
        String key = FormatUtil.CreateAeskey();
        assertEquals("6200000000000000000", SM4.decryptEcb(key, SM4.encryptEcb(key, "6200000000000000000")));
        // Multi-byte UTF-8 text must survive the round trip as well as digits.
        assertEquals("张三", SM4.decryptEcb(key, SM4.encryptEcb(key, "张三")));
    }

    @Test
    public void cbcWithGeneratedHexKey() {
        String key = SM4.generateKey();
        // CBC decryption only recovers the data when given the same IV used to encrypt.
        byte[] iv = new byte[16];
        String secret = SM4.encryptCbc(key, "card data", iv);
        assertArrayEquals("card data".getBytes(StandardCharsets.UTF_8), SM4.decryptCbc(key, secret, iv));
    }

    @Test
    public void wrongKeyFails() {
        final String secret = SM4.encryptEcb("aaaaaaaaaaaaaaaa", "6200000000000000000");
        // Decrypting under a different key is expected to throw rather than return wrong text.
        assertThrows(CryptoException.class, () -> SM4.decryptEcb("bbbbbbbbbbbbbbbb", secret));
    }
}
