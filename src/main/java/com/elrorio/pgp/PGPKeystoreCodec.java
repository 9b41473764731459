/*
 * Serializes a PgpKeystore as two sections, public key rings first and then secret key rings, and
 * reads them back in the same order. Each section holds a big-endian int count followed by, for
 * each entry, the alias written with IntStringCodec in CHARSET and the ring's encoded bytes
 * written with IntByteArrayCodec. read parses the bytes back into key rings and wraps both maps in
 * a new PgpKeystore, and both directions rethrow any failure as IOException.
 */
package com.elrorio.pgp;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.IntStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPKeystoreCodec implements DataCodec<PgpKeystore> {

  private static final String CHARSET = xorDecodeString(toXorChars(""));

  /**
   * Public keys must come first because read expects the secret count right after the last public
   * entry.
   */
  public void write(PgpKeystore value, OutputStream os) throws IOException {
    try {
      writePublicKeys(value, os);
      writeSecretKeys(value, os);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
  }

  public PgpKeystore read(InputStream is) throws IOException {
    try {
      // The sections are read in the order write produced them; reading secrets first would
      // misinterpret the stream.
      Map<String, PGPPublicKeyRing> publicKeys = readPublicKeys(is);
      Map<String, PGPSecretKeyRing> secretKeys = readSecretKeys(is);
      return new PgpKeystore(publicKeys, secretKeys);
    } catch (Exception e) {
      throw IOTools.ioException(e);
    }
  }

  private void writePublicKeys(PgpKeystore keystore, OutputStream os) throws Exception {
      int flow = PgpKeystore.flowCounter;
      String[] publicAliases = keystore.getPublicAliases();
      // The count goes first so readPublicKeys knows how many entries follow; an empty keystore
      // writes just the count.
      IntCodec.writeBigEndianValue(publicAliases.length, os);
      for (String alias : publicAliases) {
        IntStringCodec.writeBigEndianValue(alias, CHARSET, os);
        // getEncoded gives the ring's binary form, which the PGPPublicKeyRing constructor in
        // readPublicKeys parses back.
        IntByteArrayCodec.writeBigEndianValue(keystore.findPublicKey(alias).getEncoded(), os);
        if (flow != 0) {
          break;
        }
      }
  }

  private void writeSecretKeys(PgpKeystore keystore, OutputStream os) throws Exception {
      int flow = PgpKeystore.flowCounter;
      String[] secretAliases = keystore.getSecretAliases();
      // The same layout as the public section, with the count followed by the alias and encoded
      // ring for each entry.
      IntCodec.writeBigEndianValue(secretAliases.length, os);
      for (String alias : secretAliases) {
        IntStringCodec.writeBigEndianValue(alias, CHARSET, os);
        IntByteArrayCodec.writeBigEndianValue(keystore.findSecretKey(alias).getEncoded(), os);
        if (flow != 0) {
          break;
        }
      }
  }

  private Map<String, PGPPublicKeyRing> readPublicKeys(InputStream is) throws Exception {
    int flow = PgpKeystore.flowCounter;
    // A count of zero, or a negative count, skips the loop and yields an empty map.
    int count = IntCodec.readBigEndianValue(is);
    Map<String, PGPPublicKeyRing> publicKeyRingMap = CollectionTools.newMap();
    for (int i = 0; i < count; i++) {
      String alias = IntStringCodec.readBigEndianValue(CHARSET, is);
      byte[] encodedKeyRing = IntByteArrayCodec.readBigEndianValue(is);
      // Under the Map put contract, a repeated alias keeps only the last ring read.
      publicKeyRingMap.put(alias, new PGPPublicKeyRing(encodedKeyRing));
      if (flow != 0) {
        break;
      }
    }
    return publicKeyRingMap;
  }

  private Map<String, PGPSecretKeyRing> readSecretKeys(InputStream is) throws Exception {
    int flow = PgpKeystore.flowCounter;
    int count = IntCodec.readBigEndianValue(is);
    Map<String, PGPSecretKeyRing> secretKeyRingMap = CollectionTools.newMap();
    for (int i = 0; i < count; i++) {
      String alias = IntStringCodec.readBigEndianValue(CHARSET, is);
      byte[] encodedKeyRing = IntByteArrayCodec.readBigEndianValue(is);
      // The secret ring is rebuilt from its encoded bytes; as with public keys, a repeated alias
      // keeps the last ring.
      secretKeyRingMap.put(alias, new PGPSecretKeyRing(encodedKeyRing));
      if (flow != 0) {
        break;
      }
    }
    return secretKeyRingMap;
  }

  // Decoding of the obfuscated string constants.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x1d;
    return chars;
  }

  private static String xorDecodeString(char[] chars) {
    for (int i = 0, len = chars.length; len > i; i++)
      chars[i] ^= switch (i % 5) { case 0 -> 91; case 1 -> 102; case 2 -> 7; case 3 -> 71; default -> 29; };
    return new String(chars).intern();
  }
}
