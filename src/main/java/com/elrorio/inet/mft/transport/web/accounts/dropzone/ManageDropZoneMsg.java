/*
 * Web message for managing a drop zone; on top of the parameter readers in BaseDropZoneMsg it adds
 * only a fixed name, validation against the response result and dispatch to a
 * ManageDropZoneMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class ManageDropZoneMsg extends BaseDropZoneMsg<ManageDropZoneMsg.Handler> {

  /**
   * Decoded once during class initialization and interned, so every getName call returns the same
   * instance.
   */
  private static final String nameValue = xorDecode(xorChars(""));

  public ManageDropZoneMsg(RequestContext request_context, ResponseContext response_context) {
    super(request_context, response_context);
  }

  @Override
  public String getName() {
    return nameValue;
  }

  @Override
  protected void validate(Validator validator) {
    validator.validate(this, responseContext.getResult());
  }

  @Override
  protected void accept(ManageDropZoneMsg.Handler handler) {
    handler.handle(this);
  }

  private static char[] xorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x34;
    }
    return chars;
  }

  /**
   * Each character is XORed with a key picked by index modulo 5, and the result is interned.
   */
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 7;
          break;
        case 2:
          key = 25;
          break;
        case 3:
          key = 103;
          break;
        default:
          key = 52;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public interface Handler extends BaseDropZoneMsg.HandlerBase {

    void handle(ManageDropZoneMsg manageDropZoneMsg);
  }
}
