/*
 * Declares encryption in three forms (file to file, byte array to byte array, stream to stream),
 * each reporting failure through the nested checked EncryptionException.
 */
package com.elrorio.pgp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public interface Encrypter {

  void encrypt(File in, File out) throws EncryptionException;

  byte[] encrypt(byte[] in) throws EncryptionException;

  void encrypt(InputStream in, OutputStream out) throws EncryptionException;

  /**
   * Checked exception with the four usual Exception constructors, so an implementation can give a
   * message, wrap a cause, or both.
   */
  class EncryptionException extends Exception {

    public EncryptionException() { }

    public EncryptionException(String message) { super(message); }

    public EncryptionException(String message, Throwable cause) {
      super(message, cause);
    }

    public EncryptionException(Throwable cause) { super(cause); }

  }
}
