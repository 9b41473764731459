/*
 * Factory for the PGP operations: encrypters, decrypters, signers, verifiers and key signers are
 * each built from key material supplied by the caller, and every creation method reports problems
 * through the nested checked CreationException.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public interface PgpFactory {

  /**
   * The three booleans select integrity checking, compression and armored output for the created
   * encrypter.
   */
  Encrypter createEncrypter(PGPPublicKey encryptionKey,
                            PGPPrivateKey signingKey,
                            String signingKeyAlgorithm,
                            boolean withIntegrityCheck,
                            boolean compress,
                            boolean armor) throws CreationException;

  Decrypter createDecrypter(PGPSecretKeyRing secretKeyRing,
                            char[] password,
                            PGPPublicKeyRing verificationKeyRing) throws CreationException;

  Signer createSigner(PGPPrivateKey privateKey, String hashAlgorithm) throws CreationException;

  Verifier createVerifier(PGPPublicKeyRing publicKeyRing) throws CreationException;

  KeySigner createKeySigner(PGPPrivateKey key) throws CreationException;

  /**
   * Checked exception with the four usual constructors, so an implementation can wrap the
   * underlying cause of a failed creation.
   */
  class CreationException extends Exception {

    public CreationException() { }
    public CreationException(String message) { super(message); }
    public CreationException(String message, Throwable cause) {
      super(message, cause);
    }

    public CreationException(Throwable cause) { super(cause); }

  }
}
