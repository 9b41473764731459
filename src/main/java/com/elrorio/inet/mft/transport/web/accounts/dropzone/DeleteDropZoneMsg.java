/*
 * Web message for deleting drop zones: unlike its siblings it reads a list of drop zone names from
 * a multi-valued request parameter, and like them it reports a fixed name, passes itself to a
 * Validator and dispatches to a DeleteDropZoneMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/** Message for deleting a drop zone */
public class DeleteDropZoneMsg extends BaseDropZoneMsg<DeleteDropZoneMsg.Handler> {

  /**
   * Both entries are decoded once at class load: index 0 is the key of the multi-valued names
   * parameter, index 1 the message name.
   */
  private static final String[] strings = { xorDecode(xorChars("")), xorDecode(xorChars("")) };

  public DeleteDropZoneMsg(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  @Override
  public String getName() {
    return strings[1];
  }

  public String[] getDropZoneNames() {
    // Reads the whole list under strings[0] with a zero-length array as the second argument; the
    // inherited getParametersString still uses only the single PARAM_NAME value.
    return requestContext.getParameters(strings[0], new String[0]);
  }

  @Override
  protected void validate(Validator validator) {
    validator.validate(this, responseContext.getResult());
  }

  @Override
  protected void accept(DeleteDropZoneMsg.Handler handler) {
    handler.handle(this);
  }

  private static char[] xorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x49;
    }
    return chars;
  }

  /**
   * XORs each character with a key chosen by index modulo 5 and interns the result.
   */
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 42;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 119;
          break;
        default:
          key = 73;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public interface Handler extends BaseDropZoneMsg.HandlerBase {

    void handle(DeleteDropZoneMsg deleteDropZoneMsg);
  }
}
