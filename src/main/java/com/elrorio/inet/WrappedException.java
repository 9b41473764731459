/*
 * Checked exception that carries a message and an optional cause. The cause is kept in its own
 * field and returned by getException, because the constructors never pass it to the Throwable
 * cause.
 */
package com.elrorio.inet;

import com.elrorio.util.ExceptionWrapper;

public class WrappedException extends Exception implements ExceptionWrapper {
   private Exception cause;

   /**
    * Leaves the cause null, so getException returns null.
    */
   public WrappedException(String message) {
      super(message);
   }

   public WrappedException(String message, Exception cause) {
      this(message);
      this.cause = cause;
   }

   public Exception getException() {
      return this.cause;
   }
}
