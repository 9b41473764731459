package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StartDomainMessage
    implements Message<StartDomainMessage.Handler> {
  private String domainName;

  public StartDomainMessage(String domainName) {
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public StartDomainMessage() {
  }

  public void accept(StartDomainMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }  
  
  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  @Override
  public String toString() {
    return label + domainName + '\'' + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 6; } return cs; }
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ "\u000bgr;\u0006".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String label = unmask(toKeyedChars(""));

  public interface Handler extends Message.HandlerBase {
    void handle(StartDomainMessage message, ManagementConnection connection);
  }
}
