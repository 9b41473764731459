/*
 * Wraps a source stream of OpenPGP data and exposes the decrypted literal payload as an ordinary
 * InputStream. Setup is lazy: the first read runs ensureOpened, which accepts armored or binary
 * input, picks the encrypted packet whose key ID is in the secret ring, decrypts it, strips one
 * compression layer, primes a one-pass signature verifier when a verification ring is given, and
 * opens the literal data. Every byte handed to the caller also goes to that verifier. close reads
 * the trailing signature packet and checks it, so verification happens only when close is called.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Input stream that gets it's content from arbitrary input stream, and decrypts it.
 */
public class DecryptingInputStream extends InputStream {

/**
 * Source stream.
*/

  private final InputStream source;
/**
 * Secret key ring.
*/

  private final PGPSecretKeyRing secretKeyRing;
/**
 * Password.
*/

  private final char[] password;
/**
 * Verification (public) key ring.
*/

  private final PGPPublicKeyRing verificationKeyRing;

  /**
   * Packet reader over the decoded source; unwrapCompressedData replaces it with a reader over the
   * decompressed data, and openLiteralStream and verifySignature read their following packets from
   * whichever reader it holds then.
   */
  private PGPObjectFactory objectFactory;

  /**
   * Packet under examination during setup; each step of ensureOpened reads or replaces it, and the
   * next step decides what to do from its type.
   */
  private Object currentObject;
  private PGPEncryptedDataList encryptedDataList;
  private PGPPublicKeyEncryptedData encryptedData;
  /**
   * Key chosen by selectEncryptedData for the selected packet and consumed by openDataStream.
   */
  private PGPPrivateKey privateKey;
  /**
   * One-pass signature being checked; stays null unless the message carries a one-pass signature
   * list and a verification ring was supplied, and null turns off both updating and the final
   * check.
   */
  private PGPOnePassSignature signature;

  /**
   * Null until setup completes; ensureOpened uses null as "not opened yet", so a setup that throws
   * leaves it null and the next read starts setup again on the partly consumed source.
   */
  private InputStream decryptedStream;

  public static boolean flowSwitch;

  private static final String[] STRINGS = {xorDecodeString(toXorChars("")),
          xorDecodeString(toXorChars("")),
          xorDecodeString(toXorChars("")),
          xorDecodeString(toXorChars("")),
          xorDecodeString(toXorChars(""))};

  /**
   * Only the source is checked for null; a null verification ring disables signature checking, and
   * a null secret ring sends readPackets down its marker-skipping branch.
   */
  public DecryptingInputStream(InputStream source, PGPSecretKeyRing secretKeyRing, char[] password,
                               PGPPublicKeyRing verificationKeyRing) {
    super();
    Assert.notNull(source);
    this.source = source;

    this.secretKeyRing = secretKeyRing;
    this.password = password;
    this.verificationKeyRing = verificationKeyRing;
  }

/**
 * {@inheritDoc}
*/

  @Override
  public int read() throws IOException {
    // Setup happens here rather than in the constructor, so building the stream reads nothing from
    // the source.
    ensureOpened();

    // At end of stream this is -1, which updateSignature ignores; any other value is fed to the
    // verifier before being returned, so the check covers exactly the bytes the caller received.
    int read = decryptedStream.read();
    try {
      updateSignature(read);
      return read;
    } catch (Exception x) {
      // Exceptions from the signature library are converted to IOException to keep the InputStream
      // contract.
      throw IOTools.ioException(x);
    }
  }

/**
 * {@inheritDoc}
*/

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    ensureOpened();

    // A count of n feeds b[off] to b[off+n-1] to the verifier, e.g. off 4 and n 3 feeds b[4], b[5]
    // and b[6]; -1 at end of stream feeds nothing.
    int read = decryptedStream.read(b, off, len);
    try {
      updateSignature(b, off, read);
      return read;
    } catch (Exception x) {
      throw IOTools.ioException(x);
    }
  }

  @Override
  public void close() throws IOException {
    IOTools.close(decryptedStream);
    IOTools.close(source);
    try {
      // A failed signature check surfaces here as an IOException, so callers learn whether the
      // payload matched its signature only from the outcome of close; if no read ever happened,
      // signature is null and nothing is checked.
      verifySignature();
    } catch (Exception x) {
      throw IOTools.ioException(x);
    }
  }

  private void ensureOpened() throws IOException {
    if (decryptedStream != null) {
      return;
    }

    // The order matters because each step works on the currentObject left by the one before it.
    try {
      openObjectFactory();
      readPackets();
      unwrapCompressedData();
      initSignatureVerifier();
      openLiteralStream();
    } catch (Exception x) {
      throw IOTools.ioException(x);
    }
  }

  /**
   * PGPUtil.getDecoderStream detects ASCII armor and strips it, and passes binary input through.
   */
  private void openObjectFactory() throws Exception {
    InputStream input = PGPUtil.getDecoderStream(source);
    objectFactory = new PGPObjectFactory(input);
  }

  /**
   * Without a secret key ring, marker packets are skipped and the first other packet becomes the
   * current object.
   */
  private void readPackets() throws Exception {
    if (secretKeyRing == null) {
      skipMarkers();
      if (!flowSwitch) {
        return;
      }
    }

    readEncryptionLayer();
  }

  /**
   * Reads until the first non-marker packet; running out of packets first fails with an exception.
   */
  private void skipMarkers() throws Exception {
    do {
      currentObject = objectFactory.nextObject();
      if (currentObject == null) {
        throw new Exception(STRINGS[1]);
      }
    } while (currentObject instanceof PGPMarker);
  }

  private void readEncryptionLayer() throws Exception {
    findEncryptedDataList();
    selectEncryptedData();
    openDataStream();
  }

  /**
   * Skips any packets before the first encrypted data list; reaching end of input without one
   * fails with IOException.
   */
  private void findEncryptedDataList() throws IOException {
    Object object;
    do {
      object = objectFactory.nextObject();
      if (object == null) {
        throw new IOException(STRINGS[2]);
      }
    } while (!(object instanceof PGPEncryptedDataList));

    encryptedDataList = (PGPEncryptedDataList)object;
  }

  /**
   * Tries the recipients in order and keeps the first whose key ID has a secret key in the ring;
   * when none match, NoDecryptionKeyException is thrown.
   */
  private void selectEncryptedData() throws Exception {
    Iterator encryptedDataObjects = encryptedDataList.getEncryptedDataObjects();
    while (encryptedDataObjects.hasNext()) {
      encryptedData = (PGPPublicKeyEncryptedData)encryptedDataObjects.next();
      privateKey = extractPrivateKey();
      if (privateKey != null) {
        return;
      }
    }

    throw new NoDecryptionKeyException();
  }

  /**
   * Returns null when the ring lacks the key ID, so the caller moves on to the next recipient; an
   * exception from key extraction, such as one caused by a wrong password, ends the search
   * instead.
   */
  private PGPPrivateKey extractPrivateKey() throws Exception {
    long keyID = encryptedData.getKeyID();
    PGPSecretKey secretKey = secretKeyRing.getSecretKey(keyID);
    return secretKey != null ? secretKey.extractPrivateKey(password, STRINGS[0]) : null;
  }

  /**
   * Decrypts with the chosen key and reads the first inner packet, which in a standard message is
   * compressed data, literal data or a one-pass signature list.
   */
  private void openDataStream() throws PGPException, NoSuchProviderException, IOException {
    InputStream dataStream = encryptedData.getDataStream(privateKey, STRINGS[0]);
    currentObject = new PGPObjectFactory(dataStream).nextObject();
  }

  /**
   * Only one compression layer is removed, and reading then continues from the decompressed data.
   */
  private void unwrapCompressedData() throws Exception {
    if (currentObject instanceof PGPCompressedData) {
      BufferedInputStream compressedInput = new BufferedInputStream(((PGPCompressedData)currentObject).getDataStream());
      objectFactory = new PGPObjectFactory(compressedInput);
      currentObject = objectFactory.nextObject();
    }
  }

  /**
   * Only the first one-pass signature is set up; a signed message read without a verification ring
   * is decrypted but not verified.
   */
  private void initSignatureVerifier() throws Exception {
    if (currentObject instanceof PGPOnePassSignatureList && verificationKeyRing != null) {
      signature = ((PGPOnePassSignatureList)currentObject).get(0);
      PGPPublicKey verificationKey = getVerificationKey();
      signature.initVerify(verificationKey, STRINGS[0]);
    }
  }

  /**
   * A signer absent from the verification ring fails setup with MissingVerificationKeyException
   * carrying the signer's key ID.
   */
  private PGPPublicKey getVerificationKey() throws Exception {
    PGPPublicKey key = verificationKeyRing.getPublicKey(signature.getKeyID());
    if (key == null) {
      throw new MissingVerificationKeyException(signature.getKeyID());
    }
    return key;
  }

  /**
   * The literal data is either the current packet or, in a signed message, the packet right after
   * the one-pass signature list; when the packet is neither, setup ends with an IOException.
   */
  private void openLiteralStream() throws Exception {
    boolean flow = flowSwitch;
    if (currentObject instanceof PGPLiteralData) {
      decryptedStream = ((PGPLiteralData)currentObject).getInputStream();
      if (!flow) {
        return;
      }
    }

    if (currentObject instanceof PGPOnePassSignatureList) {
      PGPLiteralData literalData = (PGPLiteralData)objectFactory.nextObject();
      decryptedStream = literalData.getInputStream();
      if (!flow) {
        return;
      }
    }

    throw new IOException(STRINGS[3]);
  }

  private void updateSignature(int i) throws Exception {
    if (i != -1 && signature != null) {
      signature.update((byte)i);
    }
  }

  private void updateSignature(byte[] b, int off, int i) throws Exception {
    if (i != -1 && signature != null) {
      signature.update(b, off, i);
    }
  }

  /**
   * The signature packet follows the literal data, so it is read here, after the payload; its
   * first entry is compared against the bytes hashed during reading.
   */
  private void verifySignature() throws Exception {
    if (signature == null) {
      return;
    }

    PGPSignatureList signatures = (PGPSignatureList)objectFactory.nextObject();
    if (!signature.verify(signatures.get(0))) {
      throw new IOException(STRINGS[4]);
    }
  }

  // Decoding of the obfuscated string constants.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 'n';
    return chars;
  }

  private static String xorDecodeString(char[] chars) {
    for (int i = 0, len = chars.length; len > i; i++)
      chars[i] ^= switch (i % 5) { case 0 -> 110; case 1 -> 40; case 2 -> 98; default -> 110; case 3 -> 18; };
    return new String(chars).intern();
  }
}
