/*
 * Wraps an array of TriggerState values as a management message that accept dispatches, with its
 * connection, to Handler.handle. The constructor and setStates store the array reference as given,
 * so a caller's later changes to the array show through getStates.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

import java.util.Arrays;

public class TriggerStatesMessage implements Message<TriggerStatesMessage.Handler> {
  private TriggerState[] states;

  public TriggerStatesMessage(TriggerState[] states) {
    Assert.notNull(states);
    this.states = states;
  }

  public TriggerStatesMessage() {
  }

  public void accept(Handler handler, ManagementConnection connection) {
    handler.handle(this, connection);
  }

  public TriggerState[] getStates() {
    return states;
  }

  public void setStates(TriggerState[] states) {
    Assert.notNull(states);
    this.states = states;
  }

  @Override
  public String toString() {
    // Arrays.toString lists each element, or prints "null" if the no-argument constructor was used
    // and setStates was never called.
    return prefix + Arrays.toString(states) + '}';
  }

  private static final String prefix = decrypt(prepareKey(""));

  private static char[] prepareKey(String key) {
    char[] result = key.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0xe;
    }
    return result;
  }

  private static String decrypt(char[] value) {
    char[] chars = value;
    for (int i = 0, length = chars.length; i < length; ++i) {
      // Each character is XORed in place with a value picked by its index mod 5, so the input
      // array is mutated before being wrapped and interned.
      chars[i] ^= (i % 5 == 4) ? 0xe : (i % 5 == 3) ? 'h' : (i % 5 == 2) ? '\u0018' : (i % 5 == 1) ? 'W' : 0x33;
    }
    return new String(chars).intern();
  }

  public static interface Handler extends Message.HandlerBase {

    void handle(TriggerStatesMessage message, ManagementConnection connection);

  }

}
