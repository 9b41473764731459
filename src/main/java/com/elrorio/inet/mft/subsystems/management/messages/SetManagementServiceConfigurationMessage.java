/*
 * Holds a ServerManagementServiceConfiguration for a management connection and dispatches itself
 * to a Handler through accept, which calls handler.handle with this message and the connection.
 * The field is filled either by the checked constructor or, after the no-argument constructor, by
 * setConfiguration.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetManagementServiceConfigurationMessage
    implements Message<SetManagementServiceConfigurationMessage.Handler> {    
  private ServerManagementServiceConfiguration configuration;

  public SetManagementServiceConfigurationMessage(ServerManagementServiceConfiguration configuration) {
    // Null is rejected in both the constructor and the setter, so a null field can only come from
    // the no-argument constructor.
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public SetManagementServiceConfigurationMessage() {
  }

  public void accept(SetManagementServiceConfigurationMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this,connection);
  }  

  public ServerManagementServiceConfiguration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(ServerManagementServiceConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  @Override
  public String toString() {
    return label + configuration + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 105; } return cs; }
  /**
   * unmask XORs each char with the five-char key, cycling by i % 5, then interns the string so
   * equal labels share one instance.
   */
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ "\u001e{r\ni".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String label = unmask(toKeyedChars(""));

  public interface Handler extends Message.HandlerBase {
    void handle(final SetManagementServiceConfigurationMessage message, final ManagementConnection connection);
  }
}
