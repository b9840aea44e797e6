/*
 * Stand-in, not part of the library: plays the gateway's operator, who in real use hands the
 * merchant its SM2 certificates (.cer) and password-protected private key files (.sm2). It makes
 * SM2 key pairs and writes self-signed SM3withSM2 certificates and key files in the layout that
 * SM2CertParser.acquirePrivateKey reads. Used by the tests and by GatewayStub.
 */
package com.pellavio.stubs;

import com.pellavio.SMUtil.SM2;
import com.pellavio.SMUtil.SM3;
import com.pellavio.SMUtil.SM4;
import com.pellavio.SMUtil.Util.BufReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

public final class KeyIssuer {

    /** Object identifier of SM2 data, the type of the key file's encrypted content. */
    private static final ASN1ObjectIdentifier SM2_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");

    private KeyIssuer() { }

    /**
     * Makes a new key pair and writes its certificate to cerFile and its key file, under
     * password, to keyFile; either path may be null to skip that file.
     */
    public static AsymmetricCipherKeyPair issue(Path cerFile, Path keyFile, String password) throws IOException {
        AsymmetricCipherKeyPair pair = SM2.keyPairGenerator().generateKeyPair();
        String certificate = certificate(pair, "CN=" + (cerFile != null ? cerFile : keyFile).getFileName());
        if (cerFile != null) {
            write(cerFile, certificate);
        }
        if (keyFile != null) {
            write(keyFile, keyFile(privateKey(pair), certificate, password));
        }
        return pair;
    }

    /** The 32-byte private key of a pair. */
    public static byte[] privateKey(AsymmetricCipherKeyPair pair) {
        return BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
    }

    /** The uncompressed public key point of a pair. */
    public static byte[] publicKey(AsymmetricCipherKeyPair pair) {
        return ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
    }

    /** A self-signed SM3withSM2 X.509 certificate of the pair, as PEM text. */
    public static String certificate(AsymmetricCipherKeyPair pair, String subject) throws IOException {
        X500Name name = new X500Name(subject);
        SubjectPublicKeyInfo info = new SubjectPublicKeyInfo(
                new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1),
                publicKey(pair));
        Date now = new Date();
        X509CertificateHolder holder = new X509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
                now, new Date(now.getTime() + 365L * 24 * 3600 * 1000), name, info).build(signer(privateKey(pair)));
        StringWriter text = new StringWriter();
        PemWriter pem = new PemWriter(text);
        pem.writeObject(new PemObject("CERTIFICATE", holder.getEncoded()));
        pem.close();
        return text.toString();
    }

    /**
     * A key file: Base64 of SEQUENCE { version, SEQUENCE { SM2 data, SM4, OCTET STRING of the
     * private key SM4-CBC encrypted under SM3.kdf(password) }, SEQUENCE { certificate } }.
     */
    public static String keyFile(byte[] privateKey, String certificate, String password) throws IOException {
        byte[] dk = SM3.kdf(password.getBytes(StandardCharsets.UTF_8));
        byte[] encrypted = SM4.encryptCbc0(Arrays.copyOfRange(dk, 16, 32), privateKey, Arrays.copyOfRange(dk, 0, 16));
        ASN1EncodableVector content = new ASN1EncodableVector();
        content.add(SM2_DATA);
        content.add(GMObjectIdentifiers.sms4_cbc);
        content.add(new DEROctetString(encrypted));
        ASN1EncodableVector file = new ASN1EncodableVector();
        file.add(new ASN1Integer(1));
        file.add(new DERSequence(content));
        file.add(new DERSequence(ASN1Primitive.fromByteArray(Base64.decode(BufReader.read(certificate)))));
        return Base64.toBase64String(new DERSequence(file).getEncoded());
    }

    /** Writes text as UTF-8, making the parent folders. */
    public static void write(Path file, String text) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs the certificate with SM2 under the default user ID. */
    private static ContentSigner signer(final byte[] privateKey) {
        return new ContentSigner() {
            private final ByteArrayOutputStream data = new ByteArrayOutputStream();

            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
            }

            public OutputStream getOutputStream() {
                return data;
            }

            public byte[] getSignature() {
                return SM2.sign(privateKey, data.toByteArray());
            }
        };
    }
}
