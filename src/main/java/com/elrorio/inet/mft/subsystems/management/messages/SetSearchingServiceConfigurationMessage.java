package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;

public class SetSearchingServiceConfigurationMessage
    implements Message<SetSearchingServiceConfigurationMessage.Handler> {
  private SearchingServiceConfiguration configuration;

  public SetSearchingServiceConfigurationMessage(SearchingServiceConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  public SetSearchingServiceConfigurationMessage() {
  }

  public void accept(SetSearchingServiceConfigurationMessage.Handler handler, ManagementConnection connection) {
    handler.handle(this,connection);
  }

  public SearchingServiceConfiguration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(SearchingServiceConfiguration configuration) {
    Assert.notNull(configuration);
    this.configuration = configuration;
  }

  @Override
  public String toString() {
    return label + configuration + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 123; } return cs; }
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ "}\u0004u9{".charAt(i % 5)); } return new String(cs).intern(); }

  private static final String label = unmask(toKeyedChars(""));

  public interface Handler extends Message.HandlerBase {
    void handle(final SetSearchingServiceConfigurationMessage message, final ManagementConnection connection);
  }
}
