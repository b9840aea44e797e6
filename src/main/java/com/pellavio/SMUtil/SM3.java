package com.pellavio.SMUtil;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * <p>
 * SM3算法
 * </p>
 */
public class SM3 {

    /**
     * 密钥派生函数(GB/T 32918)，以SM3为杂凑函数，输出256位，即 SM3(Z || 00000001)
     *
     * @param z 共享数据(如私钥密码)
     * @return 32字节派生密钥
     */
    public static byte[] kdf(byte[] z) {
        SM3Digest digest = new SM3Digest();
        digest.update(z, 0, z.length);
        // The 32-bit big-endian counter 1 is hashed once, since one 32-byte SM3 output already
        // gives all 256 bits.
        digest.update(new byte[]{0, 0, 0, 1}, 0, 4);
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return result;
    }
}
