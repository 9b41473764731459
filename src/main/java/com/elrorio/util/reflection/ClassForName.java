/*
 * Turns a class name into its Class object through Class.forName, in the form of a function
 * object. When the name is not found, the result depends on the flag given at construction: the
 * error is either rethrown as an unchecked RuntimeException, or logged as a warning and null is
 * returned.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassForName extends UnaryFunction<String, Class> {

  private final boolean rethrowError;

  public ClassForName(boolean rethrowError) {
    this.rethrowError = rethrowError;
  }

  @Override public Class evaluate(String className) {
    try {
      // The one-argument forName uses the loader that defined ClassForName and initialises the
      // class it loads, so the static initialisers of that class run on the first lookup.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      return processError(e);
    }
  }

  /**
   * Only ClassNotFoundException reaches this method. Other failures from forName, such as errors
   * during initialisation, pass through unchanged.
   */
  private Class processError(ClassNotFoundException e) {
    if (rethrowError)
      throw new RuntimeException(e);
    else {
      // The logger name and the message both come from the decoded table, and the exception is
      // attached so its stack trace is logged too.
      Logger.getLogger(messages[0]).log(Level.WARNING, messages[1], e);
      return null;
    }
  }

  private static final String[] messages;

  private static char[] toCharBuffer(String source) {
    char[] buf = source.toCharArray();
    if (buf.length == 1)
      buf[0] ^= 110;
    return buf;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(char[] source) {
    // Each char is XORed in place with the key for its index modulo 5.
    for (int i = 0, j = source.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          source[i] ^= 50;
          break;
        case 1:
          source[i] ^= 119;
          break;
        case 2:
          source[i] ^= 62;
          break;
        case 3:
          source[i] ^= 14;
          break;
        default:
          source[i] ^= 110;
      }
    }
    return new String(source).intern();
  }

static {
    messages = new String[] {
      decode(toCharBuffer("")),
      decode(toCharBuffer(""))
    };
  }
}
