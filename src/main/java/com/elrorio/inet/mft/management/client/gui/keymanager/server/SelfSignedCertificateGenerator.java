package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.inet.mft.management.client.gui.keymanager.KeyGenerationPanel;
import com.elrorio.util.Assert;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * Generates a self-signed certificate from key manager user input.
 *
 */
public class SelfSignedCertificateGenerator implements CertificateCreator {
  private KeyGenerationPanel keyManager;

  private static final String primarySignatureAlgorithm = decodeString(decodeChars(""));
  private static final String fallbackSignatureAlgorithm = decodeString(decodeChars(""));

  /**
   * Initializes the certificate generator to use a given key
   * generator GUI for user input.
   *
   * @param keyManager  certificate generator GUI to use
   */
  public SelfSignedCertificateGenerator(KeyGenerationPanel keyManager) {
    Assert.notNull(keyManager);

    this.keyManager = keyManager;
  }

  /**
   * Generates a self-signed X.509 certificate from user input
   * in the key generator GUI. The signature algorithm depends
   * on the algorithm of the public key.
   *
   * @param keyPair  key pair containing the certificate key
   * @return generated certificate
   * @throws Exception if an error occurs while signing the certificate
   */
  public Certificate createCertificate(KeyPair keyPair) throws Exception {
    Hashtable<DERObjectIdentifier, String> attributes = new Hashtable<DERObjectIdentifier, String>();

    attributes.put(X509Principal.CN, keyManager.getNameValue());
    attributes.put(X509Principal.O, keyManager.getOrganization());
    attributes.put(X509Name.E, keyManager.getEmail());
    attributes.put(X509Principal.L, keyManager.getCity());
    attributes.put(X509Principal.ST, keyManager.getState());
    attributes.put(X509Principal.C, keyManager.getCountry());

    Vector<DERObjectIdentifier> oids = new Vector<DERObjectIdentifier>(
      Arrays.asList(X509Principal.CN, X509Principal.O, X509Name.E, X509Principal.L, X509Principal.ST, X509Principal.C)
    );

    X509V3CertificateGenerator x509Generator = new X509V3CertificateGenerator();

    x509Generator.setSerialNumber(new BigInteger(32, new Random()));
    x509Generator.setIssuerDN(new X509Principal(oids, attributes));
    x509Generator.setSubjectDN(new X509Principal(oids, attributes));
    x509Generator.setNotBefore(new Date());
    x509Generator.setNotAfter(new Date(System.currentTimeMillis() + keyManager.getValidityDays() * 86400000L));
    x509Generator.setPublicKey(keyPair.getPublic());
    x509Generator.setSignatureAlgorithm(keyPair.getPublic().getAlgorithm().equalsIgnoreCase(keyAlgorithmName)
      ? primarySignatureAlgorithm
      : fallbackSignatureAlgorithm);

    return x509Generator.generateX509Certificate(keyPair.getPrivate());
  }

  private static final String keyAlgorithmName = decodeString(decodeChars(""));

  private static char[] decodeChars(String xored) {
    char[] chars = xored.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x5a;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      chars[i] ^= //noinspection MagicNumber
        switch (i % 5) {
          case 0: yield 66;
          case 1: yield 78;
          case 2: yield 111;
          case 3: yield 11;
          default: yield 90;
        };
    }

    return new String(chars).intern();
  }
}
