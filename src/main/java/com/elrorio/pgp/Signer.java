package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Produces a detached OpenPGP signature of data.
 */
public interface Signer {

  /**
   * armor selects ASCII-armored output instead of binary packets.
   */
  byte[] process(InputStream data, boolean armor) throws IOException;

  byte[] process(byte[] data, boolean armor) throws IOException;
}
