package com.elrorio;

import com.elrorio.util.ExceptionWrapper;

/**
 * An <code>Exception</code> based on problems performing compression or
 * decompression.
 */
public class CompressionException extends Exception implements ExceptionWrapper {
  /**
   * Provides the cause (<code>Exception</code>) that prompted this
   * <code>Exception</code> to occur.
   */
  protected Exception cause;

  /**
   * Constructor.
   *
   * @param message description of the <code>Exception</code>.
   */
  public CompressionException(String message) {
    super(message);
  }

  /**
   * Constructor.
   * Creates a <code>CompressionException</code> that contains
   * a description and cause.
   *
   * @param message description of the <code>Exception</code>.
   * @param cause the <code>Exception</code> that prompted this
   *  <code>Exception</code> to occur.
   */
  public CompressionException(String message, Exception cause) {
    this(message);
    this.cause = cause;
  }

  /**
   * Returns the chained <code>Exception</code>.
   *
   * @return <code>Exception</code>, if not null, else null.
   */
  public Exception getException() {
    return cause;
  }
}
