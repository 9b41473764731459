package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

public class SetWebServiceConfigurationMessage
        implements Message<SetWebServiceConfigurationMessage.Handler> {
  private WebServiceDescriptor descriptor;

  public SetWebServiceConfigurationMessage(WebConfiguration coreConfig, TaggedProperties[] coreOverride, byte[] serviceSpecificConfigData) {
    this(new WebServiceDescriptor(coreConfig, coreOverride, serviceSpecificConfigData));
  }

  public SetWebServiceConfigurationMessage(WebServiceDescriptor descriptor) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public SetWebServiceConfigurationMessage() {
  }

  public void accept(Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }

  public WebServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public void setDescriptor(WebServiceDescriptor descriptor) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  @Override
  public String toString() {
    return label + descriptor + '}';
  }

  // Decodes the masked label text.
  private static char[] toKeyedChars(String o) { char[] cs = o.toCharArray(); if (cs.length == 1) { cs[0] ^= 1; } return cs; }
  private static String unmask(char[] cs) { for (int i = 0; i < cs.length; i++) { cs[i] = (char) (cs[i] ^ "M\u0018K&\u0001".charAt(i % 5)); } return new String(cs).intern(); }

  public static interface Handler extends Message.HandlerBase {
    void handle(SetWebServiceConfigurationMessage message, ManagementConnection connection);
  }

  private static final String label = unmask(toKeyedChars(""));
}
