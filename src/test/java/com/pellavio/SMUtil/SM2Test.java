/*
 * Checks SM2 end to end against one certificate and password-protected key file issued into a
 * temporary folder. It covers encryption and decryption, and signing with a terminal ID as the
 * user ID.
 */
package com.pellavio.SMUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pellavio.SMUtil.Util.BufReader;
import com.pellavio.SMUtil.Util.CryptoException;
import com.pellavio.SMUtil.Util.FileParser;
import com.pellavio.stubs.KeyIssuer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SM2Test {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final String PASSWORD = "key-password";
    private static String cer;
    private static String key;

    /**
     * Runs once before all tests. KeyIssuer writes a self-signed certificate and a key file whose
     * private key is SM4-encrypted under a key derived from PASSWORD.
     */
    @BeforeClass
    public static void issue() throws Exception {
        cer = new File(folder.getRoot(), "merchant.cer").getPath();
        key = new File(folder.getRoot(), "merchant.sm2").getPath();
        KeyIssuer.issue(Paths.get(cer), Paths.get(key), PASSWORD);
    }

    private static String text(String path) {
        return new String(FileParser.parse(path), StandardCharsets.UTF_8);
    }

    @Test
    public void encryptsWithCertificateFileAndDecryptsWithKeyFile() throws Exception {
        // These overloads take file paths: the certificate encrypts, and the key file plus
        // password decrypts.
        String secret = SM2.encryptHex(cer, "Sm8TmtqawXbl4787");
        assertEquals("Sm8TmtqawXbl4787", SM2.decryptStr(secret, key, PASSWORD));

        byte[] data = "base64 overloads".getBytes(StandardCharsets.UTF_8);
        // These overloads take contents instead of paths. BufReader strips the PEM dash lines and
        // leaves bare Base64 for the certificate.
        String certText = BufReader.read(text(cer));
        assertArrayEquals(data, SM2.decrypt(text(key), PASSWORD, SM2.encrypt(certText, data)));

        // A missing file surfaces as CryptoException from FileParser rather than as an
        // IOException.
        assertThrows(CryptoException.class, () -> SM2.encryptHex(new File(folder.getRoot(), "missing.cer").getPath(), "x"));
    }

    @Test
    public void signsWithTerminalIdAndVerifiesAgainstCertificate() {
        String sign = SM2.sign("T0001", key, PASSWORD, "{header}{body}");
        // The signature must fail if either the signed text or the terminal ID differs, since the
        // ID is mixed in as the SM2 user ID.
        assertTrue(SM2.verify0("T0001", cer, "{header}{body}", sign));
        assertFalse(SM2.verify0("T0001", cer, "{header}{body2}", sign));
        assertFalse(SM2.verify0("T0002", cer, "{header}{body}", sign));
        // A wrong password cannot recover the private key, so signing throws.
        assertThrows(CryptoException.class, () -> SM2.sign("T0001", key, "wrong-password", "{header}{body}"));
    }

    @Test
    public void generatedKeyPairSignsAndVerifiesWithDefaultUserId() {
        // Raw key-byte overloads with the default user ID, on a freshly generated pair with no
        // files.
        AsymmetricCipherKeyPair pair = SM2.keyPairGenerator().generateKeyPair();
        byte[] data = "data".getBytes(StandardCharsets.UTF_8);
        byte[] sign = SM2.sign(KeyIssuer.privateKey(pair), data);
        assertTrue(SM2.verify(KeyIssuer.publicKey(pair), data, sign));
        assertFalse(SM2.verify(KeyIssuer.publicKey(pair), "other".getBytes(StandardCharsets.UTF_8), sign));
    }
}
