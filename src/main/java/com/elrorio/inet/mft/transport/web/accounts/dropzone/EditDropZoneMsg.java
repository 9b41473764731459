/*
 * Web message for editing a drop zone: it reports a fixed, interned name, validates itself against
 * the response result, and dispatches to an EditDropZoneMsg.Handler, with the drop zone fields
 * read through BaseDropZoneMsg.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/** Message for editing a drop zone */
public class EditDropZoneMsg extends BaseDropZoneMsg<EditDropZoneMsg.Handler> {

  private static final String nameValue = xorDecode(xorChars(""));

  public EditDropZoneMsg(RequestContext request_context, ResponseContext response_context) {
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

  /**
   * Called via BaseDropZoneMsg.accept(EventHandler); a handler that does not implement
   * EditDropZoneMsg.Handler fails the cast with ClassCastException.
   */
  @Override
  protected void accept(EditDropZoneMsg.Handler handler) {
    handler.handle(this);
  }

  /**
   * Only a one-character input is changed, by XOR with 0x33, before xorDecode runs.
   */
  private static char[] xorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x33;
    }
    return chars;
  }

  /**
   * The key cycles with index modulo 5, so characters five apart use the same key.
   */
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 109;
          break;
        case 1:
          key = 30;
          break;
        case 2:
          key = 95;
          break;
        case 3:
          key = 52;
          break;
        default:
          key = 51;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public interface Handler extends BaseDropZoneMsg.HandlerBase {

    void handle(EditDropZoneMsg editDropZoneMsg);
  }
}
