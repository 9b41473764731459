/*
 * Checked exception that carries a message and, optionally, an underlying exception, which
 * getException returns.
 */
package com.elrorio.inet.pop;

import com.elrorio.util.ExceptionWrapper;

public class PopException extends Exception implements ExceptionWrapper
{
   private Exception cause;

   public PopException(String whatWentWrong)
   {
      super(whatWentWrong);
   }

   public PopException(String whatWentWrong, Exception cause)
   {
      this(whatWentWrong);
      this.cause = cause;
   }

   /**
    * Returns null when the one-argument constructor was used, since cause is then never assigned.
    */
   public Exception getException()
   {
      return cause;
   }
}
