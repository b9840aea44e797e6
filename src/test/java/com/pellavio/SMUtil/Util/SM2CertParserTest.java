/*
 * Checks how SM2CertParser reads public keys from certificates and private keys from
 * password-protected key files. It also checks that it rejects malformed structures and wrong
 * passwords, and how BufReader strips PEM armour.
 */
package com.pellavio.SMUtil.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.pellavio.SMUtil.SM2;
import com.pellavio.stubs.KeyIssuer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

public class SM2CertParserTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own fresh pair.
     */
    private final AsymmetricCipherKeyPair pair = SM2.keyPairGenerator().generateKeyPair();

    @Test
    public void readsPublicKeyFromPemAndBareBase64() throws Exception {
        String pem = KeyIssuer.certificate(pair, "CN=test");
        // Accepts the full PEM bytes as well as bare Base64 text, and both must give the
        // uncompressed public point.
        assertArrayEquals(KeyIssuer.publicKey(pair), SM2CertParser.acquirePublicKey(pem.getBytes(StandardCharsets.UTF_8)));
        assertArrayEquals(KeyIssuer.publicKey(pair), SM2CertParser.acquirePublicKey(BufReader.read(pem)));
    }

    @Test
    public void rejectsSequenceNotOfThreeAndWrongPassword() throws Exception {
        // A DER sequence of two integers, while the key file KeyIssuer writes holds three
        // elements, so both parsers must reject it.
        final String two = Base64.toBase64String(
                new DERSequence(new ASN1Encodable[]{new ASN1Integer(1), new ASN1Integer(2)}).getEncoded());
        assertThrows(CryptoException.class, () -> SM2CertParser.acquirePublicKey(two));
        assertThrows(CryptoException.class, () -> SM2CertParser.acquirePrivateKey(two, "password"));

        // A known 32-byte key lets the test compare the decrypted value exactly.
        byte[] privateKey = new byte[32];
        Arrays.fill(privateKey, (byte) 7);
        final String keyFile = KeyIssuer.keyFile(privateKey, KeyIssuer.certificate(pair, "CN=test"), "password");
        assertArrayEquals(privateKey, SM2CertParser.acquirePrivateKey(keyFile, "password"));
        assertThrows(CryptoException.class, () -> SM2CertParser.acquirePrivateKey(keyFile, "wrong-password"));
    }

    @Test
    public void bufReaderDropsLinesBeginningWithDash() {
        // Dash lines are dropped and the remaining lines joined without newlines, so QUJD and REVG
        // become QUJDREVG.
        assertEquals("QUJDREVG",
                BufReader.read("-----BEGIN CERTIFICATE-----\nQUJD\nREVG\n-----END CERTIFICATE-----\n"));
    }
}
