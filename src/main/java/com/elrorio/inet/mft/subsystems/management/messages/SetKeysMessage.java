/*
 * Carries a Keys value over a management connection and routes itself to the matching Handler.
 * accept passes this message and the connection to handler.handle, so the handler's type picks the
 * code that processes it.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetKeysMessage
        implements Message<SetKeysMessage.Handler> {
  private Keys keys;

  public SetKeysMessage(Keys keys) {
    // Assert.notNull rejects null here and in setKeys. Only the no-argument constructor leaves the
    // field null, and getKeys returns null until setKeys runs.
    Assert.notNull(keys);
    this.keys = keys;
  }

  public SetKeysMessage() {
  }

  public void accept(SetKeysMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }
  
  public Keys getKeys() {
    return keys;
  }

  public void setKeys(Keys keys) {
    Assert.notNull(keys);
    this.keys = keys;
  }

  @Override
  public String toString() {
    return label + keys + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 0x46; } return cs; }
  /**
   * Each char is XORed with the key char at i % 5, so position 6 uses key index 1, and the string
   * is then interned.
   */
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ "\u0013>\u001cwF".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String label = unmask(toKeyedChars(""));



  public interface Handler extends Message.HandlerBase {
    void handle(SetKeysMessage message, ManagementConnection connection);
  }
}
