package com.elrorio.pgp;

import java.io.IOException;

/**
 * Thrown when the verification key is not found in the verification key ring.
 */
public class MissingVerificationKeyException extends IOException {

  public MissingVerificationKeyException(long keyID) {
    super(Long.toString(keyID));
  }
}
