/*
 * Signs and verifies byte arrays with the platform Signature API, using keys and an algorithm name
 * fixed at construction. Each call builds a fresh Signature object, so an instance keeps no
 * per-call state, and any failure surfaces as IllegalStateException carrying only the original
 * message.
 */
package com.elrorio;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class DigitalSigner implements Signer {

  private static final String defaultAlgorithm;
  private static final String rsaAlgorithm;

  static {
    defaultAlgorithm = decode(toChars(""));
    rsaAlgorithm = decode(toChars(""));
  }

  private final String signatureAlgorithm;
  private final PublicKey publicKey;
  /**
   * The constructor checks neither key; sign reads only the private key and verify reads only the
   * public key.
   */
  private final PrivateKey privateKey;

  private static final String keyAlgorithm = decode(toChars(""));

  public DigitalSigner(String signatureAlgorithm, PublicKey publicKey, PrivateKey privateKey) {
    Assert.isValidString(signatureAlgorithm);
    this.signatureAlgorithm = signatureAlgorithm;
    this.publicKey = publicKey;
    this.privateKey = privateKey;
  }

  public DigitalSigner(PublicKey publicKey, PrivateKey privateKey) {
    // Picks the algorithm from the public key: a case-insensitive match on keyAlgorithm selects
    // rsaAlgorithm, and anything else selects defaultAlgorithm. publicKey must be non-null here
    // because getAlgorithm is called on it.
    this(publicKey.getAlgorithm().equalsIgnoreCase(keyAlgorithm) ? rsaAlgorithm : defaultAlgorithm, publicKey, privateKey);
  }

  public DigitalSigner(KeyPair keyPair) {
    this(keyPair.getPublic(), keyPair.getPrivate());
  }

  @Override
  public byte[] sign(byte[] data) {
    Assert.notNull(data);
    try {
      Signature signature = Signature.getInstance(signatureAlgorithm);
      signature.initSign(privateKey);
      signature.update(data);
      return signature.sign();
    } catch (Exception e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  @Override
  public boolean verify(byte[] data, byte[] signature) {
    Assert.notNull(data);
    Assert.notNull(signature);
    try {
      Signature sig = Signature.getInstance(signatureAlgorithm);
      sig.initVerify(publicKey);
      sig.update(data);
      // A well-formed but non-matching signature yields false, while an exception from the
      // provider becomes IllegalStateException instead.
      return sig.verify(signature);
    } catch (Exception e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 'z';
    }
    return chars;
  }

  private static String decode(char[] chars) {
    for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
      char aChar = chars[i];
      chars[i] = (char) (aChar ^ (i % 5 == 0 ? 'M' : (i % 5 == 1 ? '.' : (i % 5 == 2 ? '\t' : (i % 5 == 3 ? 'c' : 'z')))));
    }
    return new String(chars).intern();
  }
}
