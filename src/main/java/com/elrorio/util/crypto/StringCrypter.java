/*
 * Encrypts strings to Base64 text and back, using a pair of ciphers fixed at construction. Factory
 * methods either take a raw key with an all-zero 8-byte IV, or derive a 16-byte key and an 8-byte
 * IV from a password through CipherTools.password2Key. The constructor builds both ciphers through
 * CipherTools and turns failures into IllegalArgumentException. The public static enabled flag is
 * shared with CipherTools, which reads it during key derivation and may invert it.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;

import javax.crypto.Cipher;

public class StringCrypter {
  /**
   * Encrypt and decrypt both use this charset, so decrypt restores the original text.
   */
  private static final String CHARSET_NAME = unmaskString(maskChars(""));
  private static final BinaryDataFormat BINARY_FORMAT = new Base64Format();
  private final Cipher encipher;
  private final Cipher decipher;

  /**
   * Global mutable flag that CipherTools reads during key derivation and can invert.
   */
  public static boolean enabled;
  private static final String[] strings = {unmaskString(maskChars("")), unmaskString(maskChars(""))};

  public static StringCrypter createBlowfishCrypter(byte[] key) {
    return new StringCrypter(strings[0], key, new byte[8]);
  }

  /**
   * Derives the key and IV from the password through createDESedeCrypter(String, String), using
   * transformation strings[0].
   */
  public static StringCrypter createBlowfishCrypter(String password) {
    return createDESedeCrypter(strings[0], password);
  }

  public static StringCrypter createDESedeCrypter(byte[] key) {
    return new StringCrypter(strings[1], key, new byte[8]);
  }

  public static StringCrypter createDESedeCrypter(String password) {
    return createDESedeCrypter(strings[1], password);
  }

  /**
   * The two password2Key calls run one after the other, and each may change the shared flags. A
   * derivation failure becomes an unchecked RuntimeException.
   */
  public static StringCrypter createDESedeCrypter(String algorithm, String password) {
    char[] chars = password.toCharArray();
    try {
      byte[] key = CipherTools.password2Key(chars, 16);
      byte[] iv = CipherTools.password2Key(chars, 8);
      return new StringCrypter(algorithm, key, iv);
    }
    catch (CipherTools.CreationException e) {
      throw new RuntimeException(e);
    }
  }

  public StringCrypter(String transformation, byte[] key, byte[] iv) {
    try {
      encipher = CipherTools.createEncipher(transformation, key, iv, null);
      decipher = CipherTools.createDecipher(transformation, key, iv, null);
    }
    catch (CipherTools.CreationException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  /**
   * Null maps to null and empty to empty, so empty input never reaches the cipher. The method
   * locks encipher because a Cipher instance keeps state across doFinal and cannot be used by two
   * threads at once.
   */
  public String encrypt(String s) {
    if (s == null) {
      return null;
    }

    if (s.length() == 0) {
      return "";
    }

    synchronized (encipher) {
      try {
        byte[] bytes = s.getBytes(CHARSET_NAME);
        bytes = encipher.doFinal(bytes);
        return BINARY_FORMAT.format(bytes);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  public String decrypt(String s) {
    if (s == null) {
      return null;
    }

    if (s.length() == 0) {
      return "";
    }

    synchronized (decipher) {
      // Parsing happens outside the try block, so an exception from BINARY_FORMAT.parse is not
      // wrapped in RuntimeException.
      byte[] bytes = BINARY_FORMAT.parse(s);
      try {
        bytes = decipher.doFinal(bytes);
        return new String(bytes, CHARSET_NAME);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  private static char[] maskChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] ^= 18;
    }

    return c;
  }

  private static String unmaskString(char[] c) {
    for (int i = 0, l = c.length; i < l; i++) {
      switch(i % 5) {
        case 0: c[i] = (char)(c[i] ^ 13); break;
        case 1: c[i] = (char)(c[i] ^ 90); break;
        case 2: c[i] = (char)(c[i] ^ 125); break;
        case 3: c[i] = (char)(c[i] ^ 72); break;
        case 4: c[i] = (char)(c[i] ^ 18); break;
      }
    }

    return new String(c).intern();
  }
}
