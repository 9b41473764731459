/*
 * Declares a single operation that takes a public key and returns a signed PGPPublicKey, failing
 * with the nested checked SignException.
 */
package com.elrorio.pgp;

import org.bouncycastle.openpgp.PGPPublicKey;

public interface KeySigner {

  PGPPublicKey sign(PGPPublicKey key) throws SignException;

  /**
   * Checked exception carrying an optional message and cause.
   */
  class SignException extends Exception {

    public SignException() {}

    public SignException(String message) {
      super(message);
    }

    public SignException(String message, Throwable cause) {
      super(message, cause);
    }

    public SignException(Throwable cause) {
      super(cause);
    }
  }
}
