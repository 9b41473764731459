/*
 * Declares a factory that opens a Database from a connection string and credentials, reporting
 * failure through its own checked CreateException.
 */
package com.elrorio.util.db;

public interface DatabaseFactory {
  Database create(String connectionStr, String username, String password) throws CreateException;

  public class CreateException extends Exception {
    public CreateException() {
    }

    public CreateException(String message) {
      super(message);
    }

    public CreateException(String message, Throwable cause) {
      super(message, cause);
    }

    public CreateException(Throwable cause) {
      super(cause);
    }
  }
}
