/*
 * Carries one TradingPartner as a management message that accept dispatches, with its connection,
 * to the matching handle method of a Handler. Both the constructor that takes a partner and
 * setPartner reject null. The no-argument constructor leaves the partner null until setPartner is
 * called.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class TestTradingPartnerMessage implements Message<TestTradingPartnerMessage.Handler> {
  private TradingPartner partner;

  public TestTradingPartnerMessage(TradingPartner partner) {
    Assert.notNull(partner);
    this.partner = partner;
  }

  public TestTradingPartnerMessage() {
  }

  public void accept(Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }

  public TradingPartner getPartner() {
    return partner;
  }

  public void setPartner(TradingPartner partner) {
    Assert.notNull(partner);
    this.partner = partner;
  }

  @Override
  public String toString() {
    // The static prefix is built once at class load, and toString appends the partner's own
    // toString before the closing brace.
    return prefix + partner + '}';
  }

  private static final String prefix = decrypt(prepareKey(""));

  private static char[] prepareKey(String key) {
    char[] result = key.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x30;
    }
    return result;
  }

  private static String decrypt(char[] value) {
    char[] chars = value;
    for (int i = 0, length = chars.length; i < length; ++i) {
      // Each character is XORed in place with one of five values chosen by its index mod 5, so the
      // array passed in is changed. The interned result is shared by every instance.
      chars[i] ^= (i % 5 == 4) ? 0x30 : (i % 5 == 3) ? '_' : (i % 5 == 2) ? '*' : (i % 5 == 1) ? '&' : 0x19;
    }
    return new String(chars).intern();
  }

  public static interface Handler extends Message.HandlerBase {

    void handle(TestTradingPartnerMessage message, ManagementConnection connection);

  }

}
