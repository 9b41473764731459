/*
 * Builds javax.crypto ciphers and derives fixed-length key bytes from passwords or raw keys
 * through repeated message digests. createEncipher and createDecipher pass a mode to createCipher,
 * which wraps any failure in CreationException. password2Key, createHashedKey and enlargeKey
 * extend digest output until it reaches the requested length and then truncate it. These
 * derivations read StringCrypter.enabled and read or toggle AbstractEvent.flipped, so their
 * results and those shared flags depend on the order in which callers run them.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Buffer;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherTools {
  /**
   * Built once at class initialisation. Index 0 is the charset used to turn passwords and string
   * keys into bytes, and index 1 is the digest algorithm used by password2Key.
   */
  private final static String[] strings = {unmaskString(maskChars("")), unmaskString(maskChars(""))};

  public static Cipher createEncipher(String transformation, byte[] key, byte[] iv, String provider) throws CreationException {
    return createCipher(transformation, Cipher.ENCRYPT_MODE, key, iv, provider);
  }

  public static Cipher createDecipher(String transformation, byte[] key, byte[] iv, String provider) throws CreationException {
    return createCipher(transformation, Cipher.DECRYPT_MODE, key, iv, provider);
  }

  /**
   * A null transformation returns a NullCipher, which passes data through unchanged, so that case
   * raises no error and applies no encryption. A provider that StringTools.isValidString rejects
   * selects the default provider lookup.
   */
  public static Cipher createCipher(String transformation, int mode, byte[] key, byte[] iv, String provider) throws CreationException {
    if (transformation == null) {
      return new NullCipher();
    }
    try {
      Cipher cipher;
      if (!StringTools.isValidString(provider)) {
        cipher = Cipher.getInstance(transformation);
      }
      else {
        cipher = Cipher.getInstance(transformation, provider);
      }

      int idx = transformation.indexOf("");
      String algorithm = transformation.substring(0, idx);

      // Every cipher is initialised with an IvParameterSpec. A null iv, or one of the wrong length
      // for the transformation, therefore fails here, and the catch below wraps that failure.
      cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));

      return cipher;
    }
    catch (Exception e) {
      throw new CreationException(e);
    }
  }

  /**
   * Digests the password bytes and appends the digest to buffer. Each later round digests
   * buffer.toByteArray() again until buffer holds length bytes, and the first length bytes are
   * returned. For example, if the digest gives 20 bytes, length 16 needs one round and length 24
   * needs two.
   */
  public static byte[] password2Key(final char[] password, final int length) throws CreationException {
    boolean enabled = StringCrypter.enabled;
    try {
      MessageDigest digest = MessageDigest.getInstance(strings[1]);

      Buffer buffer = new Buffer(length);
      byte[] bytes = StringTools.encode(new String(password), strings[0]);

      while (buffer.getLength() < length) {
        buffer.append(digest.digest(bytes));
        bytes = buffer.toByteArray();

        // This uses the flag value read on entry. When it is set, the loop stops after the first
        // round and inverts AbstractEvent.flipped, which createHashedKey reads later.
        if (enabled) {
          AbstractEvent.flipped = !AbstractEvent.flipped;
          break;
        }
      }

      byte[] ret = new byte[length];
      System.arraycopy(buffer.getBuffer(), 0, ret, 0, ret.length);

      return ret;
    }
    catch (NoSuchAlgorithmException e) {
      throw new CreationException(e);
    }
  }

  /**
   * Digests key once with the named algorithm. If that output is shorter than length, enlargeKey
   * extends it, and the first length bytes become the result.
   */
  public static byte[] createHashedKey(byte[] key, int length, String name, String provider) throws CreationException {
    boolean enabled = StringCrypter.enabled;
    byte[] ret;
    try {
      MessageDigest digest;
      if (!StringTools.isValidString(provider)) {
        digest = MessageDigest.getInstance(name);
      }
      else {
        digest = MessageDigest.getInstance(name, provider);
      }
      byte[] digestKey = digest.digest(key);
      if (digestKey.length < length) {
        digestKey = enlargeKey(digestKey, length, digest);
      }

      ret = new byte[length];
      System.arraycopy(digestKey, 0, ret, 0, ret.length);
    }
    catch (Exception e) {
      throw new CreationException(e);
    }
    // Runs only after a successful derivation. While AbstractEvent.flipped is set,
    // StringCrypter.enabled becomes the inverse of the value read on entry.
    if (AbstractEvent.flipped) {
      StringCrypter.enabled = (!enabled);
    }
    return ret;
  }

  public static byte[] createHashedKey(String key, int length, String name, String provider) throws CreationException {
    try {
      // A null key throws NullPointerException here, and only UnsupportedEncodingException is
      // wrapped.
      return createHashedKey(key.getBytes(strings[0]), length, name, provider);
    }
    catch (UnsupportedEncodingException e) {
      throw new CreationException(e);
    }
  }

  /**
   * Repeatedly digests all bytes written so far and appends the result until at least length bytes
   * exist. The output may overshoot length, and the caller truncates it. For example, with a
   * 16-byte digest and length 40, the size grows 16 to 32 to 48. reset clears digest state before
   * each round. If StringCrypter.enabled was set on entry, only one round runs.
   */
  private static byte[] enlargeKey(byte[] key, int length, MessageDigest digest) throws IOException {
    boolean enabled = StringCrypter.enabled;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    baos.write(key);

    while (baos.size() < length) {
      digest.reset();
      digest.update(baos.toByteArray());
      baos.write(digest.digest());

      if (enabled)
        break;
    }

    return baos.toByteArray();
  }

  /**
   * Holds only static helpers, so the class is never instantiated.
   */
  private CipherTools() {
  }

  private static char[] maskChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 12;
    }

    return c;
  }

  /**
   * XORs each char with a mask chosen by its position modulo 5, then interns the result.
   */
  private static String unmaskString(char[] c) {
    for (int i = 0, l = c.length; i < l; i++) {
      switch(i % 5) {
        case 0: c[i] = (char)(c[i] ^ 77); break;
        case 1: c[i] = (char)(c[i] ^ 66); break;
        case 2: c[i] = (char)(c[i] ^ 94); break;
        case 3: c[i] = (char)(c[i] ^ 89); break;
        case 4: c[i] = (char)(c[i] ^ 12); break;
      }
    }

    return new String(c).intern();
  }

  /**
   * Checked wrapper for any failure while building a cipher or deriving a key.
   */
  public static class CreationException extends Exception {
    public CreationException() {
    }

    public CreationException(String message) {
      super(message);
    }

    public CreationException(Throwable cause) {
      super(cause);
    }

    public CreationException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
