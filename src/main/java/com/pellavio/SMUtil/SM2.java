package com.pellavio.SMUtil;

import com.pellavio.SMUtil.Util.CryptoException;
import com.pellavio.SMUtil.Util.FileParser;
import com.pellavio.SMUtil.Util.SM2CertParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Strings;

/**
 * <p>
 * SM2算法
 * </p>
 * <p>
 * 加密结果由 C1||C2||C3 组成，签名与验签使用指定的用户ID。
 * </p>
 */
public class SM2 {

    /**
     * 椭圆曲线ECC参数
     */
    private static String[] ECC_PARAM = {
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
            "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
            "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
            "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
            "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0"};

    /**
     * 国密规范测试用户ID
     */
    private static byte[] USER_ID = Strings.toByteArray("1234567812345678");

    /**
     * These are built once in the static block below and shared by every call. All keys and points
     * used here must lie on this curve.
     */
    private static final ECCurve ECC_CURVE;
    private static final ECDomainParameters ECC_BC_SPEC;
    private static final ECKeyPairGenerator ECC_KEY_PAIR_GENERATOR;

    static {
        // 初始化ECC曲线及参数
        BigInteger ecc_p = new BigInteger(ECC_PARAM[0], 16);
        // ECC_PARAM is read by position as p, a, b, n, Gx, Gy. Reordering the array silently
        // builds a different curve.
        BigInteger ecc_a = new BigInteger(ECC_PARAM[1], 16);
        BigInteger ecc_b = new BigInteger(ECC_PARAM[2], 16);
        BigInteger ecc_n = new BigInteger(ECC_PARAM[3], 16);
        BigInteger ecc_gx = new BigInteger(ECC_PARAM[4], 16);
        BigInteger ecc_gy = new BigInteger(ECC_PARAM[5], 16);
        ECC_CURVE = new ECCurve.Fp(ecc_p, ecc_a, ecc_b, ecc_n, BigInteger.ONE);
        ECPoint ecc_point_g = ECC_CURVE.createPoint(ecc_gx, ecc_gy);
        ECC_BC_SPEC = new ECDomainParameters(ECC_CURVE, ecc_point_g, ecc_n);
        // 初始化ECC密钥对生成器
        ECC_KEY_PAIR_GENERATOR = new ECKeyPairGenerator();
        // One generator is seeded once with SecureRandom, and keyPairGenerator() hands out this
        // same instance.
        ECC_KEY_PAIR_GENERATOR.init(new ECKeyGenerationParameters(ECC_BC_SPEC, new SecureRandom()));
    }

    /**
     * 公钥加密方法
     *
     * @param publicKey 外部提供的公钥
     * @param data      加密数据
     * @return 返回16进制的加密数据
     */
    public static String encryptHex(byte[] publicKey, byte[] data) throws CryptoException {
        // 解析公钥
        return Hex.bytesToHex(encrypt(ECC_CURVE.decodePoint(publicKey), data));
    }
    /**
     * 公钥加密方法
     * @param PubKeyPath 外部提供的公钥证书存储路径
     * @param Data    加密数据
     * @return 返回16进制的加密数据
     * @throws CryptoException 读取证书或加密失败时抛出
     */
    public static String encryptHex(String PubKeyPath,String Data){
        String ResultStr="";
        try {
            // CryptoException is thrown from methods with no throws clause, so it is unchecked.
            // Every failure here, including a missing certificate file, surfaces as it.
            byte[] PubKey = SM2CertParser.acquirePublicKey(FileParser.parse(PubKeyPath)); //读取公钥
            ResultStr = encryptHex(PubKey,Data.getBytes("UTF-8"));
        }catch(Exception e){
            throw new CryptoException("SM2公钥加密异常", e);
        }
        return ResultStr;
    }

    /**
     * 公钥加密方法
     *
     * @param publicKey 外部提供的公钥
     * @param data      加密数据
     * @return 返回加密数据
     */
    public static byte[] encrypt(byte[] publicKey, byte[] data) {
        // 解析公钥
        return encrypt(ECC_CURVE.decodePoint(publicKey), data);
    }

    /**
     * 公钥加密方法
     *
     * @param base64CertText 外部提供的base64证书文本
     * @param data           加密数据
     * @return 返回16进制的加密数据
     */
    public static String encrypt(String base64CertText, byte[] data) {
        // 解析证书公钥
        return encryptHex(SM2CertParser.acquirePublicKey(base64CertText), data);
    }

    /**
     * 公钥加密方法
     *
     * @param ecPoint 外部提供的公钥点
     * @param data    加密数据
     * @return 返回加密数据
     */
    public static byte[] encrypt(ECPoint ecPoint, byte[] data) throws CryptoException {
        try {
            ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(ecPoint, ECC_BC_SPEC);
            // No random source is given, so the library default is used and the same input
            // encrypts differently on each call.
            ParametersWithRandom parametersWithRandom = new ParametersWithRandom(publicKeyParameters);
            // The engine runs in its default component order, which the class doc states as
            // C1||C2||C3. The decrypting side must assume the same layout.
            SM2Engine sm2Engine = new SM2Engine();
            sm2Engine.init(true, parametersWithRandom);
            // The output is a 65-byte uncompressed C1 point, the ciphertext and a 32-byte SM3
            // digest. For example, 16 bytes in gives 113 bytes out, which is 226 hex characters.
            return sm2Engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new CryptoException("SM2公钥加密异常", e);
        }
    }

    /**
     * 私钥解密方法
     *
     * @param pfxBytes Pfx证书信息
     * @param password 证书私钥密码
     * @param data     需解密数据
     * @return 返回解密的明文数据
     */
    public static byte[] decrypt(byte[] pfxBytes, String password, String data) {
        return decrypt(SM2CertParser.acquirePrivateKey(pfxBytes, password), Hex.hexToBytes(data));
    }

    /**
     * 私钥解密函数
     * @param Secret 密文（16进制）
     * @param Private_Path 私钥路径
     * @param Passwd 私钥密码
     * @return 解密后的明文字符串
     */
    public static String decryptStr(String Secret,String Private_Path,String Passwd){
        // Unlike the encrypt and sign helpers, this method does not wrap failures; they reach the
        // caller as thrown.
        byte[] Key_B = SM2CertParser.acquirePrivateKey(FileParser.parse(Private_Path),Passwd);
        byte[] Plaintext = decrypt(Key_B,Hex.hexToBytes(Secret));
        // UTF-8 decoding mirrors encryptHex(String,String), which encrypts the UTF-8 bytes.
        return new String(Plaintext, StandardCharsets.UTF_8);
    }
    /**
     * 私钥解密方法
     *
     * @param base64PfxText 外部提供的base64私钥证书文件
     * @param password      证书私钥密码
     * @param data          需解密数据
     * @return 返回解密的明文数据
     */
    public static byte[] decrypt(String base64PfxText, String password, String data) {
        return decrypt(SM2CertParser.acquirePrivateKey(base64PfxText, password), Hex.hexToBytes(data));
    }

    /**
     * 私钥解密方法
     *
     * @param privateKey 外部提供的私钥
     * @param data       需解密数据
     * @return 返回解密的明文数据
     */
    public static byte[] decrypt(byte[] privateKey, byte[] data) {
        // Signum 1 reads the bytes as unsigned, so a leading byte such as 0x80 counts as 128 and
        // the key never turns negative.
        return decrypt0(new BigInteger(1, privateKey), data);
    }

    /**
     * 私钥解密方法
     *
     * @param privateKey 外部提供的私钥
     * @param data       需解密数据
     * @return 返回解密的明文数据
     */
    public static byte[] decrypt0(BigInteger privateKey, byte[] data) throws CryptoException {
        try {
            ECPrivateKeyParameters privateKeyParameters = new ECPrivateKeyParameters(privateKey, ECC_BC_SPEC);
            SM2Engine sm2Engine = new SM2Engine();
            sm2Engine.init(false, privateKeyParameters);
            // A wrong key or altered ciphertext fails the engine's digest check and surfaces as
            // CryptoException.
            return sm2Engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new CryptoException("SM2私钥解密异常", e);
        }
    }

    /**
     * 私钥签名方法
     *
     * @param privateKey 外部提供的私钥
     * @param data       需签名数据
     * @return 返回签名数据
     */
    public static byte[] sign(byte[] privateKey, byte[] data) {
        // This uses the fixed USER_ID. Signatures made by the String overload with a terminal ID
        // will not verify through this path.
        return sign0(USER_ID, privateKey, data);
    }

    /**
     * 私钥签名方法
     *
     * @param id       外部提供的用户ID
     * @param pfxBytes Pfx证书信息
     * @param password 证书私钥密码
     * @param data     需签名数据
     * @return 返回签名数据
     */
    public static byte[] sign(byte[] id, byte[] pfxBytes, String password, byte[] data) throws CryptoException {
        return sign0(id, SM2CertParser.acquirePrivateKey(pfxBytes, password), data);
    }

    /**
     * 私钥签名方法
     *
     * @param id            外部提供的用户ID
     * @param base64PfxText base64 Pfx证书文件
     * @param password      证书私钥密码
     * @param data          需签名数据
     * @return 返回签名数据
     */
    public static byte[] sign(byte[] id, String base64PfxText, String password, byte[] data) throws CryptoException {
        return sign0(id, SM2CertParser.acquirePrivateKey(base64PfxText, password), data);
    }

    /**
     * 私钥签名方法
     *
     * @param id         外部提供的用户ID
     * @param privateKey 外部提供的私钥
     * @param data       需签名数据
     * @return 返回签名数据
     */
    public static byte[] sign0(byte[] id, byte[] privateKey, byte[] data) throws CryptoException {
        try {
            ECPrivateKeyParameters privateKeyParameters = new ECPrivateKeyParameters(new BigInteger(1, privateKey), ECC_BC_SPEC);
            // The ID is hashed into the signature, so the verifier must pass byte-identical ID
            // bytes.
            ParametersWithID parametersWithID = new ParametersWithID(privateKeyParameters, id);
            SM2Signer sm2Signer = new SM2Signer();
            sm2Signer.init(true, parametersWithID);
            sm2Signer.update(data, 0, data.length);
            // The library's default encoding yields DER-encoded r and s, so the signature length
            // varies by a few bytes between calls.
            return sm2Signer.generateSignature();
        } catch (org.bouncycastle.crypto.CryptoException e) {
            throw new CryptoException("SM2私钥签名异常", e);
        }
    }
    /**
     * 私钥签名方法
     *
     * @param Terminalid        终端号（作为签名用户ID）
     * @param Private_Key_Path  存储私钥路径
     * @param Passwd        私钥加密密码
     * @param Data_Str      参与签名的明文字符串
     * @return String       返回签名16进制的字符串
     * @throws CryptoException 读取私钥或签名失败时抛出
     */
    public static String sign(String Terminalid,String Private_Key_Path,String Passwd,String Data_Str){
        String Result_Str="";
        try{
            byte[] P_key = SM2CertParser.acquirePrivateKey(FileParser.parse(Private_Key_Path),Passwd);//从存储文件中读取加密后的私钥
            // Both the ID and the signed text are encoded as UTF-8, and verify0(String,...) must
            // encode them the same way.
            Result_Str = Hex.bytesToHex(sign0(Terminalid.getBytes("UTF-8"),P_key,Data_Str.getBytes("UTF-8")));//Hex16进制
        }catch (Exception e){
            throw new CryptoException("SM2私钥签名异常", e);
        }
        return Result_Str;
    }
    /**
     * 公钥验证方法
     *
     * @param publicKey  外部提供的公钥
     * @param sourceData 原文数据
     * @param signData   签名数据
     * @return 返回ture表示签名通过，否则未通过
     */
    public static boolean verify(byte[] publicKey, byte[] sourceData, byte[] signData) {
        // The fixed USER_ID pairs only with sign(byte[],byte[]).
        return verify0(USER_ID, publicKey,sourceData, signData);
    }

    /**
     * 公钥验证方法
     *
     * @param id         外部提供的用户ID
     * @param publicKey  外部提供的公钥
     * @param sourceData 原文数据
     * @param signData   签名数据
     * @return 返回ture表示签名通过，否则未通过
     */
    public static boolean verify(byte[] id, byte[] publicKey, byte[] sourceData, String signData) {
        return verify0(id, publicKey, sourceData, Hex.hexToBytes(signData));
    }

    /**
     * 公钥验证方法
     *
     * @param id             外部提供的用户ID
     * @param base64CertText 外部提供的base64证书文本
     * @param sourceData     原文数据
     * @param signData       签名数据
     * @return 返回ture表示签名通过，否则未通过
     */
    public static boolean verify(byte[] id, String base64CertText, byte[] sourceData, String signData) {
        return verify0(id, SM2CertParser.acquirePublicKey(base64CertText), sourceData, Hex.hexToBytes(signData));
    }

    /**
     * 公钥验证方法
     *
     * @param id         外部提供的用户ID
     * @param publicKey  外部提供的公钥
     * @param sourceData 原文数据
     * @param signData   签名数据
     * @return 返回ture表示签名通过，否则未通过
     */
    public static boolean verify0(byte[] id, byte[] publicKey, byte[] sourceData, byte[] signData) {
        // decodePoint accepts compressed or uncompressed encodings. An invalid encoding throws out
        // of this method instead of returning false.
        ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(ECC_CURVE.decodePoint(publicKey), ECC_BC_SPEC);
        ParametersWithID parametersWithID = new ParametersWithID(publicKeyParameters, id);
        SM2Signer sm2Signer = new SM2Signer();
        sm2Signer.init(false, parametersWithID);
        sm2Signer.update(sourceData, 0, sourceData.length);
        return sm2Signer.verifySignature(signData);
    }
    /**
     * 公钥验证方法,返回验证结果
     * @param Terminalid 终端号（作为签名用户ID）
     * @param public_Key_Path 公钥证书存储路径
     * @param Source_Data 参与验证的明文字
     * @param Sign_Data 签名验证的密文字符串（Hex处理）
     * @return true验证成功 ，false验证失败
     */
    public static boolean verify0(String Terminalid,String public_Key_Path,String Source_Data,String Sign_Data){
        // Every exception, including a missing file or bad hex, yields false. Callers therefore
        // cannot tell an unreadable certificate from a bad signature.
        boolean StateFlag=false;
        try {
            byte[] Pu_key = SM2CertParser.acquirePublicKey(FileParser.parse(public_Key_Path));//读取公钥
            StateFlag = verify0(Terminalid.getBytes("UTF-8"),Pu_key,Source_Data.getBytes("UTF-8"),Hex.hexToBytes(Sign_Data));
        }catch (Exception e){
            e.getStackTrace();
        }
        return StateFlag;
    }
    /**
     * 公钥验证方法
     *
     * @param id         外部提供的用户ID
     * @param ecPoint    外部提供的公钥点
     * @param sourceData 原文数据
     * @param signData   签名数据
     * @return 返回ture表示签名通过，否则未通过
     */
    public static boolean verify(byte[] id, ECPoint ecPoint, byte[] sourceData, byte[] signData) {
        // This is the same check as verify0 over bytes, without point decoding. ecPoint must lie
        // on ECC_CURVE.
        ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(ecPoint, ECC_BC_SPEC);
        ParametersWithID parametersWithID = new ParametersWithID(publicKeyParameters, id);
        SM2Signer sm2Signer = new SM2Signer();
        sm2Signer.init(false, parametersWithID);
        sm2Signer.update(sourceData, 0, sourceData.length);
        return sm2Signer.verifySignature(signData);
    }

    /**
     * This returns the shared instance, not a copy, so every caller draws from the same generator.
     */
    public static ECKeyPairGenerator keyPairGenerator() {
        return ECC_KEY_PAIR_GENERATOR;
    }

    public static ECCurve getEccCurve() {
        return ECC_CURVE;
    }

}
