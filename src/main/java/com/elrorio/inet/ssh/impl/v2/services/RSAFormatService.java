/*
 * Encodes and decodes RSA public keys and signatures in SSH wire form, and signs and verifies data
 * with RSA for a connection. handle(ProtocolEvent) registers one instance as the handler for five
 * request types, and each matching handle method fills in its result on the request object. A
 * handler given a non-RSA key or another algorithm name returns without answering, so another
 * handler can take the request. Exceptions are logged as warnings, not thrown, which leaves the
 * request unanswered for its fire() to report.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RSAFormatService
  implements TransferEventHandler, StorePublicKeyRequest.Handler, RestorePublicKeyRequest.Handler, SignDataRequest.Handler, RestoreSignatureRequest.Handler, VerifySignatureRequest.Handler
{
  private static final String ALGORITHM_NAME;
  private static final String KEY_FACTORY_ALGORITHM;
  private static final String SIGNATURE_ALGORITHM;
  /**
   * JCA provider name for Signature lookups; an empty string uses the default provider search, and
   * a non-empty one forces that named provider.
   */
  private final String provider;
  private final Logger logger;
  private static final String[] strings;

  public RSAFormatService(String provider)
  {
    Assert.notNull(provider);
    this.provider = provider;

    logger = Logger.getLogger(strings[2]);
  }

  public void handle(ProtocolEvent event)
  {
    ConnectionContext connection = event.getState();
    connection.bind(StorePublicKeyRequest.class, this);
    connection.bind(RestorePublicKeyRequest.class, this);
    connection.bind(SignDataRequest.class, this);
    connection.bind(RestoreSignatureRequest.class, this);
    connection.bind(VerifySignatureRequest.class, this);
  }

  public void handle(StorePublicKeyRequest req)
  {
    PublicKey publicKey = req.getPublicKey();
    if (!(publicKey instanceof RSAPublicKey))
      return;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    RSAPublicKey key = (RSAPublicKey)publicKey;
    try
    {
      // Key blob layout is algorithm name, then public exponent, then modulus, each
      // length-prefixed. BigInteger.toByteArray is big-endian two's complement, so a modulus with
      // its top bit set gains a leading zero byte and still reads back as positive.
      SshString.writeValue(ALGORITHM_NAME, strings[1], baos);
      SshMpint.writeValue(key.getPublicExponent().toByteArray(), baos);
      SshMpint.writeValue(key.getModulus().toByteArray(), baos);
      req.setKeyData(baos.toByteArray());
    }
    catch (Throwable t)
    {
      logger.log(Level.WARNING, strings[0], t);
    }
  }

  public void handle(RestorePublicKeyRequest req)
  {
    if (!ALGORITHM_NAME.equals(req.getAlgorithm()))
      return;

    ByteArrayInputStream bais = new ByteArrayInputStream(req.getKeyData());
    try
    {
      // The blob must repeat the same algorithm name; otherwise Assert fails, the catch logs it,
      // and no key is set.
      Assert.isTrue(SshString.readValue(bais, strings[1]).equals(ALGORITHM_NAME), strings[3]);
      BigInteger publicExponent = new BigInteger(SshMpint.readValue(bais));
      BigInteger modulus = new BigInteger(SshMpint.readValue(bais));
      // The wire order is exponent then modulus, but RSAPublicKeySpec takes the modulus first, so
      // the two values are passed in reverse of the read order.
      RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
      req.setPublicKey(KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(keySpec));
    }
    catch (Throwable t)
    {
      logger.log(Level.WARNING, strings[4], t);
    }
  }

  public void handle(SignDataRequest req)
  {
    PrivateKey privateKey = req.getPrivateKey();
    if (!(privateKey instanceof RSAPrivateKey))
      return;

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      Signature signature = (provider.length() > 0) ? Signature.getInstance(SIGNATURE_ALGORITHM, provider) : Signature.getInstance(SIGNATURE_ALGORITHM);
      signature.initSign(privateKey);
      signature.update(req.getData());
      byte[] sig = signature.sign();

      // The raw signature is wrapped as two length-prefixed strings, algorithm name then signature
      // bytes, and unwrapSignature splits that layout apart again.
      SshString.writeValue(ALGORITHM_NAME, strings[1], baos);
      SshString.writeValue(sig, baos);
      req.setSignature(baos.toByteArray());
    }
    catch (Throwable t)
    {
      logger.log(Level.WARNING, strings[5], t);
    }
  }

  public void handle(RestoreSignatureRequest req)
  {
    try
    {
      req.setSignature(unwrapSignature(req.getRawData()));
    }
    catch (Throwable t)
    {
      logger.log(Level.WARNING, strings[7], t);
    }
  }

  public void handle(VerifySignatureRequest req)
  {
    PublicKey publicKey = req.getPublicKey();
    if (!(publicKey instanceof RSAPublicKey))
      return;

    try
    {
      Signature verifier = (provider.length() > 0) ? Signature.getInstance(SIGNATURE_ALGORITHM, provider) : Signature.getInstance(SIGNATURE_ALGORITHM);
      verifier.initVerify(publicKey);
      verifier.update(req.getData());

      byte[] sig = unwrapSignature(req.getRawSignature());
      // A signature that fails to verify leaves the request unhandled rather than raising an
      // error; only a match calls setHandled.
      if (verifier.verify(sig))
        req.setHandled();
    }
    catch (Throwable t)
    {
      logger.log(Level.WARNING, strings[8], t);
    }
  }

  // Strips the algorithm name prefix and returns the raw signature blob
  private byte[] unwrapSignature(byte[] bytes) throws Exception
  {
    // A name other than ALGORITHM_NAME throws IOException, which both callers catch and log; any
    // bytes after the second string are ignored.
    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
    if (!SshString.readValue(bais, strings[1]).equals(ALGORITHM_NAME))
      throw new IOException(strings[6]);

    return SshString.readValue(bais);
  }

  /**
   * Runs once at class load; every constant and the positional strings array read by the handlers
   * pass through toXorChars and then decodeString.
   */
  static
  {
    ALGORITHM_NAME = decodeString(toXorChars(""));
    KEY_FACTORY_ALGORITHM = decodeString(toXorChars(""));
    SIGNATURE_ALGORITHM = decodeString(toXorChars(""));
    char[][] shuffled = {
      toXorChars(""),
      toXorChars(""),
      toXorChars(""),
      toXorChars(""),
      toXorChars(""),
      toXorChars(""),
      toXorChars(""),
      toXorChars(""),
      toXorChars("")
    };
    strings = new String[shuffled.length];
    for (int i = 0; i < shuffled.length; i++)
      strings[i] = decodeString(shuffled[i]);
  }

  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    // Only a one-character input is XORed with 0x33 here; longer inputs come back as their plain
    // char array.
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x33);
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a rotating XOR key
  private static String decodeString(char[] chars) {
    // Each char is XORed in place with a key chosen by its index modulo 5, so the caller's array
    // is overwritten; index 7 gives 7 % 5 = 2 and key 0x0c. The result is interned.
    for (int i = 0, e = chars.length; i < e; i++) {
      final int k;
      switch (i % 5) {
        case 0: k = 0x6a; break;
        case 1: k = 0x17; break;
        case 2: k = 0x0c; break;
        case 3: k = 0x1e; break;
        default: k = 0x33;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return new String(chars).intern();
  }
}
