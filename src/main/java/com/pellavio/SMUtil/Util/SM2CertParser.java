/*
 * Extracts raw SM2 key bytes from Base64-encoded DER input. For the byte overloads, BufReader
 * first strips hyphen-prefixed marker lines. Public keys come from the subject public key info of
 * an X.509 certificate. Private keys come from an encrypted octet string inside the second element
 * of a three-element sequence. That string is decrypted by SM4.decryptCbc0 with an IV and key
 * taken from SM3.kdf of the password. The hex variants only hex-encode the byte results.
 */
package com.pellavio.SMUtil.Util;

import com.pellavio.SMUtil.SM3;
import com.pellavio.SMUtil.SM4;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * 说明:SM2证书解析工具
 * 1.提供从数字证书文件中解析出原始公钥的能力
 * 2.提供从密钥文件中解析出原始私钥的能力
 */
public class SM2CertParser extends Parser {

    /**
     * 获取SM2证书文件中的公钥
     * @param cert 公钥证书字节数组
     * @return 原始公钥
     */
    public static String acquirePublicKeyHex(byte[] cert) {
        byte[] pk = acquirePublicKey(BufReader.read(cert));
        return Hex.toHexString(pk);
    }

    /**
     * 获取SM2证书文件中的公钥
     * @param cert 公钥证书字节数组
     * @return 原始公钥
     */
    public static byte[] acquirePublicKey(byte[] cert) {
        return acquirePublicKey(BufReader.read(cert));
    }

    /**
     * 获取SM2证书文件中的公钥
     * @param cert 公钥证书
     * @return 原始公钥
     */
    public static byte[] acquirePublicKey(String cert) throws CryptoException {
        ByteArrayInputStream bis = null;
        ASN1InputStream ais = null;

        try {
            bis = new ByteArrayInputStream(Base64.decode(cert));
            ais = new ASN1InputStream(bis);

            DLSequence obj = (DLSequence) ais.readObject();
            // The top-level object must be a sequence of exactly three elements, and other sizes
            // are rejected. A top-level object that is not a DLSequence fails the cast with
            // ClassCastException instead.
            if (obj.size() != 3) {
                throw new CryptoException("SM2公钥证书错误");
            }

            Certificate certificate = Certificate.getInstance(obj.parser());
            // Returns the contents of the subject public key bit string, not the DER-encoded key
            // info around it.
            return certificate.getSubjectPublicKeyInfo().getPublicKeyData().getOctets();
        } catch (IOException e) {
            throw new CryptoException("获取SM2公钥异常", e);
        } finally {
            close(ais, bis);
        }
    }

    /**
     * 获取SM2私钥证书中的私钥
     * @param pfx 私钥证书文件字节数组
     * @param pwd 声明密码
     * @return 原始私钥
     */
    public static String acquirePrivateKeyHex(byte[] pfx, String pwd) {
        byte[] pk = acquirePrivateKey(BufReader.read(pfx), pwd);
        return Hex.toHexString(pk);
    }

    /**
     * 获取SM2私钥证书中的私钥
     * @param pfx 私钥证书文件字节数组
     * @param pwd 声明密码
     * @return 原始私钥
     */
    public static byte[] acquirePrivateKey(byte[] pfx, String pwd) {
        return acquirePrivateKey(BufReader.read(pfx), pwd);
    }

    /**
     * 获取SM2私钥证书中的私钥
     * @param pfx 私钥证书
     * @param pwd 声明密码
     * @return 原始私钥
     */
    public static byte[] acquirePrivateKey(String pfx, String pwd) throws CryptoException {
        ByteArrayInputStream bis = null;
        ASN1InputStream ais = null;

        try {
            bis = new ByteArrayInputStream(Base64.decode(pfx));
            ais = new ASN1InputStream(bis);
            DLSequence obj = (DLSequence) ais.readObject();
            if (obj.size() != 3) {
                throw new CryptoException("SM2私钥证书错误");
            }

            DLSequence pkcs8 = (DLSequence) DLSequence.getInstance(obj.getObjectAt(1));
            // The third element of the inner sequence holds the encrypted private key.
            byte[] octets = ((ASN1OctetString) pkcs8.getObjectAt(2)).getOctets();
            byte[] epk;
            // A 32- or 48-byte value is used directly as ciphertext. Any other length is treated
            // as Base64 text and decoded first.
            if (octets.length == 32 || octets.length == 48) {
                epk = octets;
            } else {
                epk = Base64.decode(octets);
            }

            // A null password throws NullPointerException here.
            byte[] dk = SM3.kdf(pwd.getBytes("UTF-8"));
            byte[] iv = new byte[16];
            // The first 16 derived bytes become the IV and bytes 16 to 31 become the key, so kdf
            // must return at least 32 bytes or arraycopy throws.
            System.arraycopy(dk, 0, iv, 0, iv.length);
            byte[] key = new byte[16];
            System.arraycopy(dk, 16, key, 0, key.length);
            return SM4.decryptCbc0(key, epk, iv);
        } catch (IOException e) {
            throw new CryptoException("获取SM2私钥异常", e);
        } finally {
            close(ais, bis);
        }
    }
}
