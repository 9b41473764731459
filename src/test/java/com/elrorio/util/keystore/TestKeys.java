package com.elrorio.util.keystore;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import javax.security.auth.x500.X500Principal;

/**
 * Test helper: an RSA key pair with a self-signed certificate.
 */
public class TestKeys {

    public final KeyPair pair;
    public final X509Certificate certificate;

    public TestKeys() throws Exception {
        // The BC provider must be registered before generate asks for it by name; addProvider
        // ignores a provider already installed, so building several TestKeys is fine.
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        pair = generator.generateKeyPair();
        X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
        // Issuer and subject are the same name, and the certificate is signed with its own private
        // key: self-signed.
        X500Principal name = new X500Principal("CN=localhost");
        certificateGenerator.setSerialNumber(BigInteger.ONE);
        certificateGenerator.setIssuerDN(name);
        certificateGenerator.setSubjectDN(name);
        // 86400000 ms is one day, so the certificate is valid from a day before now until a day
        // after.
        certificateGenerator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        certificateGenerator.setPublicKey(pair.getPublic());
        certificateGenerator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        certificate = certificateGenerator.generate(pair.getPrivate(), "BC");
    }

    public KeyStore keyStore(char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading from null gives an empty store; the entry "key" uses the store password as the
        // key password too.
        store.load(null, password);
        store.setKeyEntry("key", pair.getPrivate(), password, new Certificate[]{certificate});
        return store;
    }
}
