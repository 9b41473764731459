/*
 * Carries no data: it only signals a file-indexing request, and accept passes it with the
 * connection to the Handler.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;

public class StartFileIndexingMessage
    implements Message<StartFileIndexingMessage.Handler> {
  public StartFileIndexingMessage() {
  }

  public void accept(StartFileIndexingMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }

  @Override
  public String toString() { return label; }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 103; } return cs; }
  /**
   * Positions past the fifth wrap back to the start of the key through i % 5.
   */
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ " ?+]g".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String label = unmask(toKeyedChars(""));

  public interface Handler extends Message.HandlerBase {
    void handle(StartFileIndexingMessage message, ManagementConnection connection);
  }
}
