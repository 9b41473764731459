package com.elrorio.pgp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks a detached OpenPGP signature of data; throws when it does not match.
 */
public interface Verifier {

  /**
   * Returns normally only when the signature matches the data.
   */
  void process(InputStream data, byte[] signature) throws IOException;

  void process(byte[] data, byte[] signature) throws IOException;
}
