/*
 * Web message for adding a drop zone: it reports a fixed message name, passes itself with the
 * response result to a Validator, and dispatches itself to an AddDropZoneMsg.Handler, while every
 * request parameter it carries is read through BaseDropZoneMsg.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/** Message for adding a drop zone */
public class AddDropZoneMsg extends BaseDropZoneMsg<AddDropZoneMsg.Handler> {

  /**
   * Computed once at class load by running the literal through xorChars and then xorDecode, so
   * getName returns the same interned string on every call.
   */
  private static final String nameValue = xorDecode(xorChars(""));

  public AddDropZoneMsg(RequestContext request_context, ResponseContext response_context) {
    super(request_context, response_context);
  }

  @Override
  public String getName() {
    return nameValue;
  }

  @Override
  protected void validate(Validator validator) {
    // Because this has the static type AddDropZoneMsg here, Java binds the call to the most
    // specific Validator method accepting it.
    validator.validate(this, responseContext.getResult());
  }

  @Override
  protected void accept(AddDropZoneMsg.Handler handler) {
    handler.handle(this);
  }

  /**
   * Only a one-character input is changed, by a single XOR, before xorDecode runs; longer or empty
   * inputs pass through as they are.
   */
  private static char[] xorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x14;
    }
    return chars;
  }

  /**
   * XORs each character with one of five keys chosen by index modulo 5, so characters five apart
   * share a key, and interns the result.
   */
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 76;
          break;
        case 1:
          key = 48;
          break;
        case 2:
          key = 108;
          break;
        case 3:
          key = 38;
          break;
        default:
          key = 20;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public interface Handler extends BaseDropZoneMsg.HandlerBase {

    void handle(AddDropZoneMsg addDropZoneMsg);
  }
}
