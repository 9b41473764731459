package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class SetManagementAccessServiceConfigurationMessage
    implements Message<SetManagementAccessServiceConfigurationMessage.Handler> {    
  private ManagementAccessServiceConfiguration configuration;

  public SetManagementAccessServiceConfigurationMessage(ManagementAccessServiceConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public SetManagementAccessServiceConfigurationMessage() {
  }

  public void accept(SetManagementAccessServiceConfigurationMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this,connection);
  }

  public ManagementAccessServiceConfiguration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(ManagementAccessServiceConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  @Override
  public String toString() {
    return label + configuration + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 32; } return cs; }
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ "U\u000f\u001fc ".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String label = unmask(toKeyedChars(""));

  public interface Handler extends Message.HandlerBase {
    void handle(final SetManagementAccessServiceConfigurationMessage message, final ManagementConnection connection);
  }
}
