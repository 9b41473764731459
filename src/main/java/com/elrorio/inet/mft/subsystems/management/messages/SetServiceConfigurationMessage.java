/*
 * Pairs a domain name with a Configuration and hands both, with the connection, to a Handler via
 * accept. The two-argument constructor and both setters reject null. The no-argument constructor
 * leaves both fields null until the setters run. toString joins two decoded labels with the field
 * values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetServiceConfigurationMessage
    implements Message<SetServiceConfigurationMessage.Handler> {
  private String domainName;
  private Configuration configuration;

  public SetServiceConfigurationMessage(String domainName, Configuration configuration) {
    Assert.notNull(domainName);
    this.domainName = domainName;
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public SetServiceConfigurationMessage() {
  }

  public void accept(SetServiceConfigurationMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }
  
  public String getDomainName() {
    return domainName;
  }

  public void setDomainName(String domainName) {
    Assert.notNull(domainName);
    this.domainName = domainName;
  }

  public Configuration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(Configuration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  @Override
  public String toString() {
    // labels[1] prefixes the domain name and labels[0] the configuration, so swapping the array
    // entries changes the printed text.
    return labels[1] + domainName + '\'' + labels[0] + configuration + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 23; } return cs; }
  /**
   * The key index is i % 5, so a seven-char array uses key chars 0, 1, 2, 3, 4, 0, 1. toKeyedChars
   * first XORs a one-char input with a fixed value.
   */
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ ")qrj\u0017".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String[] labels = {unmask(toKeyedChars("")),
                                          unmask(toKeyedChars(""))};



  public interface Handler extends Message.HandlerBase {
    void handle(SetServiceConfigurationMessage message, ManagementConnection connection);
  }
}
