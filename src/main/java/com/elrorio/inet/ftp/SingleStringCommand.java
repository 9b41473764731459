/*
 * Immutable command reply that carries one string argument, for a fixed command name given by
 * strings[0]. The argument is validated once in the constructor. getParametersString() renders it
 * after the prefix in strings[1]. Dispatch goes through accept(), which hands this object to a
 * CommandVisitor.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Convenience class implementing a single string command
 */
public final class SingleStringCommand extends BaseReply {

  private final String value;

  private static final String[] strings = { decodeString(xorChars("")),
          decodeString(xorChars("")) };

  public SingleStringCommand(final ConnectionContext session, final String value) {
    super(session);
    // Rejects the argument here, before the object exists, so getArgument() and
    // getParametersString() can rely on a value that passed isValidString.
    Assert.isValidString(value);
    this.value = value;
  }

  public String getArgument() {
    return this.value;
  }

  public String getName() {
    return strings[0];
  }

  /**
   * The handler must be a CommandVisitor; any other EventHandler causes a ClassCastException.
   */
  protected void accept(final EventHandler eventHandler) {
    ((CommandVisitor) eventHandler).visit(this);
  }

  public String getParametersString() {
    return strings[1] + value;
  }

  /**
   * Changes only a one-character array, by XOR-ing its character with 49.
   */
  private static char[] xorChars(final String string) {
    final char[] s = string.toCharArray();
    if (s.length == 1) {
      s[0] ^= 49;
    }
    return s;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5 (60, 124, 35, 27, 49),
   * then interns the result.
   */
  private static String decodeString(final char[] string) {
    final int length = string.length;

    for (int i = 0; length > i; i++) {
      switch (i % 5) {
        case 0:
          string[i] ^= 60;
          break;
        case 1:
          string[i] ^= 124;
          break;
        case 2:
          string[i] ^= 35;
          break;
        case 3:
          string[i] ^= 27;
          break;
        default:
          string[i] ^= 49;
      }
    }

    return new String(string).intern();
  }
}
