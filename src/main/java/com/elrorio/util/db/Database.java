/*
 * Extends DataSource with a close operation. It also supplies NullDatabase, a placeholder whose
 * connection, log-writer, login-timeout and unwrap methods throw SQLException carrying the message
 * given at construction.
 */
package com.elrorio.util.db;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public interface Database extends DataSource {
  void close();

  public static class NullDatabase implements Database {
    /**
     * Reused for every thrown exception, so each failing call reports the same text.
     */
    private final String errorMessage;

    public NullDatabase(String errorMessage) {
      this.errorMessage = errorMessage;
    }

    public Connection getConnection() throws SQLException {
      throw new SQLException(errorMessage);
    }

    public Connection getConnection(String username, String password) throws SQLException {
      throw new SQLException(errorMessage);
    }

    public PrintWriter getLogWriter() throws SQLException {
      throw new SQLException(errorMessage);
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
      throw new SQLException(errorMessage);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
      throw new SQLException(errorMessage);
    }

    public int getLoginTimeout() throws SQLException {
      throw new SQLException(errorMessage);
    }

    public Object unwrap(Class iface) throws SQLException {
      throw new SQLException(errorMessage);
    }

    /**
     * Returns false instead of throwing, so wrapper checks against a NullDatabase do not fail.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
      return false;
    }

    /**
     * SQLFeatureNotSupportedException is a subclass of SQLException, so callers that catch
     * SQLException still handle it.
     */
    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
      throw new java.sql.SQLFeatureNotSupportedException(errorMessage);
    }

    /**
     * Holds no resources, so close does nothing and can be called repeatedly.
     */
    public void close() {}
  }
}
