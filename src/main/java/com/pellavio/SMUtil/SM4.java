package com.pellavio.SMUtil;

import com.pellavio.SMUtil.Util.CryptoException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <p>
 *     SM4算法
 * </p>
 */
public class SM4 {

    static {
        // 初始化BouncyCastle第三方库支持
        Security.addProvider(new BouncyCastleProvider());
    }

    private static final String ALGORITHM_NAME = "SM4";
    /**
     * PKCS5 padding always adds 1 to 16 bytes. For example, 11 input bytes give 16 out and 16 give
     * 32.
     */
    private static final String ALGORITHM_NAME_ECB_PADDING = "SM4/ECB/PKCS5Padding";
    /**
     * CBC needs a 16-byte IV, and the same IV must be given to decrypt.
     */
    private static final String ALGORITHM_NAME_CBC_PADDING = "SM4/CBC/PKCS5Padding";

    /**
     * SM4密钥长度128位(即密钥16字节)
     */
    private static final int KEY_SIZE = 128;

    /**
     * 生成SM4随机密钥
     *
     * @return byte[]字节数组
     */
    public static byte[] generateKey0() throws CryptoException {
        try {
            KeyGenerator kg = KeyGenerator.getInstance(ALGORITHM_NAME, BouncyCastleProvider.PROVIDER_NAME);
            kg.init(KEY_SIZE, new SecureRandom());
            return kg.generateKey().getEncoded();
        } catch (GeneralSecurityException e) {
            throw new CryptoException("生成随机字节数组异常", e);
        }
    }

    /**
     * 生成SM4随机密钥
     *
     * @return 16进制密钥字符串
     */
    public static String generateKey() throws CryptoException {
        // Sixteen random bytes become 32 hex characters. Pass this value to the hex-key CBC
        // methods, not to the String ECB ones.
        return Hex.bytesToHex(generateKey0());
    }

    /**
     * A null iv initializes without parameters, as ECB needs. CBC callers must supply one.
     */
    public static Cipher configureCipher(String algorithmName, int mode, byte[] key, byte[] iv) throws CryptoException {
        try {
            // This lookup names the BouncyCastle provider explicitly, so it depends on the
            // registration in the static block above.
            Cipher cipher = Cipher.getInstance(algorithmName, BouncyCastleProvider.PROVIDER_NAME);
            // The key length is not checked here. SM4 takes a 16-byte key, so other lengths fail
            // when the cipher is initialized.
            Key sm4Key = new SecretKeySpec(key, ALGORITHM_NAME);
            if (iv == null) {
                cipher.init(mode, sm4Key);
            } else {
                cipher.init(mode, sm4Key, new IvParameterSpec(iv));
            }
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoException("配置Cipher实例异常", e);
        }
    }

    /**
     * 加密CBC模式
     *
     * @param key  密钥
     * @param data 加密数据
     * @param iv   初始化向量
     * @return 加密后数据字节数组
     */
    public static byte[] encryptCbc0(byte[] key, byte[] data, byte[] iv) throws CryptoException {
        try {
            Cipher cipher = configureCipher(ALGORITHM_NAME_CBC_PADDING, Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("cipher doFinal异常", e);
        }
    }

    /**
     * 加密ECB模式
     *
     * @param key  密钥
     * @param data 加密数据
     * @return 加密后数据字节数组
     */
    public static byte[] encryptEcb(byte[] key, byte[] data) {
        try {
            Cipher cipher = configureCipher(ALGORITHM_NAME_ECB_PADDING, Cipher.ENCRYPT_MODE, key, null);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("cipher doFinal异常", e);
        }
    }
    /**
     * 加密ECB模式 / 输出为16进制的字符串
     * @param Key       密钥的字符串
     * @param Data      明文字符串
     * @return          加密后的密文（16进制字符串）
     */
    public static String encryptEcb(String Key,String Data){
        String ResultStr="";
        try{
            // The key is the raw UTF-8 bytes of Key, not hex-decoded as in encryptCbc(String,...),
            // so the string must encode to 16 bytes. For example, an 11-digit phone number pads to
            // 16 bytes, which is 32 hex characters.
            ResultStr = Hex.bytesToHex(encryptEcb(Key.getBytes("UTF-8"),Data.getBytes("UTF-8")));
        }catch (Exception e){
            // This catches everything, so a CryptoException from the byte overload is wrapped a
            // second time.
            throw new CryptoException("cipher doFinal异常", e);
        }
        return ResultStr;
    }
    /**
     * 解密ECB模式
     *
     * @param key  密钥
     * @param data 解密数据
     * @return 解密后数据字节数组
     */
    public static byte[] decryptEcb(byte[] key, byte[] data) {
        try {
            Cipher cipher = configureCipher(ALGORITHM_NAME_ECB_PADDING, Cipher.DECRYPT_MODE, key, null);
            // A wrong key usually shows up here as a padding error, wrapped as CryptoException.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("cipher doFinal异常", e);
        }
    }
    /**
     * 解密ECB模式
     * @param Key       密钥的字符串
     * @param Data      密文（16进制字符串）
     * @return          解密后的明文
     */
    public static String decryptEcb(String Key,String Data){
        String ResultStr="";
        try{
            // This follows the same raw UTF-8 key convention as encryptEcb(String,String); only
            // the data is hex-decoded.
            byte[] Plaintext = decryptEcb(Key.getBytes("UTF-8"),Hex.hexToBytes(Data));
            ResultStr = new String(Plaintext, "UTF-8");
        }catch (Exception e){
            throw new CryptoException("cipher doFinal异常", e);
        }
        return ResultStr;
    }
    /**
     * 加密CBC模式
     *
     * @param key  byte数组密钥
     * @param data 加密数据byte数组
     * @param iv   初始化向量
     * @return 返回16进制加密后数据
     */
    public static String encryptCbc(byte[] key, byte[] data, byte[] iv) throws CryptoException {
        return Hex.bytesToHex(encryptCbc0(key, data, iv));
    }

    /**
     * 加密CBC方法
     *
     * @param key  16进制密钥字符串
     * @param data 加密数据
     * @param iv   初始化向量
     * @return 返回16进制加密后数据
     */
    public static String encryptCbc(String key, String data, byte[] iv) throws CryptoException {
        try {
            // Here the key is hex-decoded, matching generateKey(): 32 hex characters become the
            // 16-byte key.
            return Hex.bytesToHex(encryptCbc0(Hex.hexToBytes(key), data.getBytes("UTF-8"), iv));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException("字符编码异常", e);
        }
    }

    /**
     * 解密CBC模式
     *
     * @param key  byte数组密钥
     * @param data 加密数据byte数组
     * @param iv   初始化向量
     * @return 返回解密后数据
     */
    public static byte[] decryptCbc0(byte[] key, byte[] data,byte[] iv) throws CryptoException {
        try {
            Cipher cipher = configureCipher(ALGORITHM_NAME_CBC_PADDING, Cipher.DECRYPT_MODE, key, iv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("cipher doFinal异常", e);
        }
    }

    /**
     * 解密CBC模式
     *
     * @param key  byte数组密钥
     * @param data 加密数据byte数组
     * @param iv   初始化向量
     * @return 返回解密后数据byte数组
     */
    public static byte[] decryptCbc(byte[] key, byte[] data, byte[] iv) throws CryptoException {
        return decryptCbc0(key, data, iv);
    }

    /**
     * 解密CBC模式
     *
     * @param key  16进制密钥
     * @param data 需解密加密数据
     * @param iv   初始化向量
     * @return 返回解密后数据
     */
    public static byte[] decryptCbc(String key, String data, byte[] iv) throws CryptoException {
        return decryptCbc0(Hex.hexToBytes(key), Hex.hexToBytes(data), iv);
    }
}
