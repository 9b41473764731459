package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * PGP Keystore class.
 */
@SuppressObfuscation
public class PgpKeystore {

  private Map<String, PGPPublicKeyRing> publicKeys;

  private Map<String, PGPSecretKeyRing> secretKeys;

  public static int flowCounter;

  private static final String[] STRINGS = {xorDecodeString(toXorChars("")), xorDecodeString(toXorChars("")),
          xorDecodeString(toXorChars("")), xorDecodeString(toXorChars(""))};

  public PgpKeystore(Map<String, PGPPublicKeyRing> publicKeys, Map<String, PGPSecretKeyRing> secretKeys) {
    Assert.notNull(publicKeys);
    this.publicKeys = publicKeys;

    Assert.notNull(secretKeys);
    this.secretKeys = secretKeys;
  }

  public PgpKeystore() {
    this(new HashMap<String, PGPPublicKeyRing>(), new HashMap<String, PGPSecretKeyRing>());
  }

/**
 * Returns PGP public keys.
 * @return public keys
*/

  public Map<String, PGPPublicKeyRing> getPublicKeys() {
    return publicKeys;
  }

/**
 * Sets PGP public keys.
 * @param publicKeys Public keys
*/

  public void setPublicKeys(Map<String, PGPPublicKeyRing> publicKeys) {
    Assert.notNull(publicKeys);
    this.publicKeys = publicKeys;
  }

/**
 * Returns PGP secret keys.
 * @return secret keys
*/

  public Map<String, PGPSecretKeyRing> getSecretKeys() {
    return secretKeys;
  }

/**
 * Sets PGP secret keys.
 * @param secretKeys secret keys
*/

  public void setSecretKeys(Map<String, PGPSecretKeyRing> secretKeys) {
    Assert.notNull(secretKeys);
    this.secretKeys = secretKeys;
  }

/**
 * Returns public key aliases.
 * @return aliases
*/

  public String[] getPublicAliases() {
    Set<String> set = publicKeys.keySet();
    return set.toArray(new String[set.size()]);
  }

/**
 * Returns secret key aliases.
 * @return aliases
*/

  public String[] getSecretAliases() {
    Set<String> set = secretKeys.keySet();
    return set.toArray(new String[set.size()]);
  }

/**
 * Adds a public key.
 * @param alias Key alias
 * @param ring Key ring
*/

  public void add(String alias, PGPPublicKeyRing ring) {
    Assert.isValidString(alias);
    Assert.notNull(ring);
    publicKeys.put(alias, ring);
  }

/**
 * Adds a secret key.
 * @param alias Key alias
 * @param ring Key ring
*/

  public void add(String alias, PGPSecretKeyRing ring) {
    Assert.isValidString(alias);
    Assert.notNull(ring);
    secretKeys.put(alias, ring);
  }

/**
 * Finds a public key with given alias.
 * @param alias Key alias
 * @return PGP public key ring, or null if not found
*/

  public PGPPublicKeyRing findPublicKey(String alias) {
    PGPPublicKeyRing ring = publicKeys.get(alias);
    if (ring != null) {
      return ring;
    }

    PGPSecretKeyRing secretRing = findSecretKey(alias);
    if (secretRing == null) {
      return null;
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      secretRing.getPublicKey().encode(out);
      return new PGPPublicKeyRing(out.toByteArray());
    } catch (IOException x) {
      Logger.getLogger(STRINGS[0]).log(Level.WARNING, STRINGS[1], x);
      return null;
    }
  }

/**
 * Finds encryption key.
 * @param alias Key alias
 * @return PGP public key, or null if not found
*/

  public PGPPublicKey findEncryptionKey(String alias) {
    int flow = flowCounter;
    PGPPublicKeyRing ring = this.publicKeys.get(alias);
    if (ring != null) {
      Iterator keys = ring.getPublicKeys();
      while (keys.hasNext()) {
        PGPPublicKey key = (PGPPublicKey)keys.next();
        if (key.isEncryptionKey()) {
          return key;
        }
        if (flow != 0) {
          break;
        }
      }
    }

    PGPSecretKeyRing secretRing = findSecretKey(alias);
    if (secretRing == null) {
      return null;
    }

    Iterator publicKeys = secretRing.getSecretKeys();
    while (publicKeys.hasNext()) {
      PGPPublicKey publicKey = ((PGPSecretKey)publicKeys.next()).getPublicKey();
      if (publicKey.isEncryptionKey()) {
        return publicKey;
      }
      if (flow != 0) {
        break;
      }
    }

    if (AbstractEvent.flowSwitch) {
      flow++;
      flowCounter = flow;
    }
    return null;
  }

/**
 * Finds PGP secret key.
 * @param alias key alias
 * @return PGP secret key, or null if not found
*/

  public PGPSecretKeyRing findSecretKey(String alias) {
    return secretKeys.get(alias);
  }

/**
 * Finds digital signing key.
 * @param alias Key alias
 * @return PGP secret key, or null if not found
*/

  public PGPSecretKey findSigningKey(String alias) {
    int flow = flowCounter;
    PGPSecretKeyRing ring = findSecretKey(alias);
    if (ring == null) {
      return null;
    }

    Iterator keys = ring.getSecretKeys();
    while (keys.hasNext()) {
      PGPSecretKey key = (PGPSecretKey)keys.next();
      if (key.isSigningKey()) {
        return key;
      }
      if (flow != 0) {
        break;
      }
    }

    return null;
  }

/**
 * Returns descriptive keystore string.
 * @return string representation of keystore for info
*/

  @Override
  public String toString() {
    int flow = flowCounter;
    String s = STRINGS[3] +
            Arrays.toString(getPublicAliases()) +
            STRINGS[2] +
            Arrays.toString(getSecretAliases()) + '}';
    if (flow != 0) {
      AbstractEvent.flowSwitch = !AbstractEvent.flowSwitch;
    }
    return s;
  }

  // Decoding of the obfuscated string constants.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= '<';
    return chars;
  }

  private static String xorDecodeString(char[] chars) {
    for (int i = 0, len = chars.length; len > i; i++)
      chars[i] ^= switch (i % 5) { case 0 -> 55; case 1 -> 87; case 2 -> 72; case 3 -> 52; default -> 60; };
    return new String(chars).intern();
  }
}
