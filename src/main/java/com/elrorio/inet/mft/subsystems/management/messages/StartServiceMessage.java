/*
 * Carries a domain name and a ServiceDescriptor, with the connection, to a Handler through accept.
 * The constructor and setDomainName null-check the domain name, and setDescriptor rejects a null
 * descriptor. The no-argument constructor leaves both fields null until the setters run.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StartServiceMessage
    implements Message<StartServiceMessage.Handler> {
  private String domainName;
  private ServiceDescriptor descriptor;

  public StartServiceMessage(String domainName, ServiceDescriptor descriptor) {
    Assert.notNull(domainName);
    this.domainName = domainName;
    this.descriptor = descriptor;
  }

  public StartServiceMessage() {
  }

  public void accept(StartServiceMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }
  
  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public void setDescriptor(ServiceDescriptor descriptor) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  @Override
  public String toString() {
    // labels[0] precedes the domain name and labels[1] the descriptor, whose own toString supplies
    // its text.
    return labels[0] + domainName + '\'' + labels[1] + descriptor + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 98; } return cs; }
  /**
   * Each char is XORed with the key char at i % 5, so index 5 reuses key index 0. The result is
   * interned so that repeated labels share one string.
   */
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ "]\u0014w)b".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String[] labels = {unmask(toKeyedChars("")),
                                          unmask(toKeyedChars(""))};



  public interface Handler extends Message.HandlerBase {
    void handle(StartServiceMessage message, ManagementConnection connection);
  }
}
