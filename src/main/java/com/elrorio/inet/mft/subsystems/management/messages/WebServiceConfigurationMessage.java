package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

public class WebServiceConfigurationMessage implements Message<WebServiceConfigurationMessage.Handler> {
  private WebServiceDescriptor descriptor;

  public WebServiceConfigurationMessage(WebConfiguration webConfiguration, TaggedProperties[] resources, byte[] content) {
    this(new WebServiceDescriptor(webConfiguration, resources, content));
  }

  public WebServiceConfigurationMessage(WebServiceDescriptor descriptor) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public WebServiceConfigurationMessage() {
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
    return prefix + descriptor + '}';
  }

  private static final String prefix = decrypt(prepareKey(""));

  private static char[] prepareKey(String key) {
    char[] result = key.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x18;
    }
    return result;
  }

  private static String decrypt(char[] value) {
    char[] chars = value;
    for (int i = 0, length = chars.length; i < length; ++i) {
      chars[i] ^= (i % 5 == 4) ? 0x18 : (i % 5 == 3) ? 'N' : (i % 5 == 2) ? '\u0001' : (i % 5 == 1) ? 'l' : 'x';
    }
    return new String(chars).intern();
  }

  public static interface Handler extends Message.HandlerBase {

    void handle(WebServiceConfigurationMessage message, ManagementConnection connection);

  }

}
