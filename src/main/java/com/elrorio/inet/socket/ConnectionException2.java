package com.elrorio.inet.socket;

import com.elrorio.util.ExceptionWrapper;

/**
 * Represents connection exception. May wrap the exception that caused it.
 */
public class ConnectionException2 extends Exception implements ExceptionWrapper {

  private Exception cause;

  public ConnectionException2(String msg) {
    super(msg);
  }

  public ConnectionException2(String msg, Exception e) {
    this(msg);
    this.cause = e;
  }

  public Exception getException() {
    return cause;
  }
}
