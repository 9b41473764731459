/*
 * Declares decryption in three forms (file to file, byte array to byte array, stream to stream),
 * each reporting failure through the nested checked DecryptionException.
 */
package com.elrorio.pgp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface Decrypter {

  void decrypt(File in, File out) throws DecryptionException;

  byte[] decrypt(byte[] in) throws DecryptionException;

  void decrypt(InputStream in, OutputStream out) throws DecryptionException;

  /**
   * Checked exception with the four usual Exception constructors, so an implementation can give a
   * message, wrap an underlying cause, or both.
   */
  class DecryptionException extends Exception {

    public DecryptionException() {}

    public DecryptionException(String message) {
      super(message);
    }

    public DecryptionException(String message, Throwable cause) {
      super(message, cause);
    }

    public DecryptionException(Throwable cause) {
      super(cause);
    }
  }
}
