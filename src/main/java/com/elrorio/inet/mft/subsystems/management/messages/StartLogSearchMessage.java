/*
 * Names a log search within a domain and delivers both names, with the connection, to a Handler
 * through accept. The two-argument constructor and both setters check the fields for null. After
 * the no-argument constructor the fields stay null, and toString prints null for them.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StartLogSearchMessage
    implements Message<StartLogSearchMessage.Handler> {
  private String domainName;
  private String searchName;

  public StartLogSearchMessage(String domainName, String searchName) {
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(searchName);
    this.searchName = searchName;
  }

  public StartLogSearchMessage() {
  }

  public void accept(StartLogSearchMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }
  
  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public String getSearchName() {
    return searchName;
  }

  public void setSearchName(String searchName) {
    Assert.notNull(searchName);
    this.searchName = searchName;
  }

  @Override
  public String toString() {
    // Labels are used in array order here: labels[0] before the domain name and labels[1] before
    // the search name, each value closed by a quote.
    return labels[0] + domainName + '\'' + labels[1] + searchName + '\'' + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 18; } return cs; }
  /**
   * The XOR key cycles every five characters, and the result is interned.
   */
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ "2Nx@\u0012".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String[] labels = {unmask(toKeyedChars("")),
                                          unmask(toKeyedChars(""))};



  public interface Handler extends Message.HandlerBase {
    void handle(StartLogSearchMessage message, ManagementConnection connection);
  }
}
