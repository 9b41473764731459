/*
 * Declares a single operation that produces a javax.sql.DataSource and reports failure through its
 * own checked CreationException.
 */
package com.elrorio.util.db;

import javax.sql.DataSource;

public interface DataSourceFactory {
  DataSource create() throws CreationException;

  public class CreationException extends Exception {
    public CreationException() {
    }

    public CreationException(String message) {
      super(message);
    }

    public CreationException(Throwable cause) {
      super(cause);
    }

    public CreationException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
