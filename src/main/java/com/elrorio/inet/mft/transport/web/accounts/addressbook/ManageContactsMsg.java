/*
 * Message for the manage-contacts page. accept hands it to a ManageContactsMsg.Handler, and
 * validate passes it to the Validator overload for this type, which writes into the response
 * context's result. Its name is a fixed string decoded once when the class loads.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class ManageContactsMsg extends BaseContactMsg<ManageContactsMsg.Handler> {
  private static final String NAME = decodeString(stringToChars(""));
  
  @Override
  public String getName() {
    return NAME;
  }
  
  public ManageContactsMsg(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }
  
  @Override
  protected void accept(ManageContactsMsg.Handler handler) {
    handler.handle(this);
  }
  
  /**
   * Overload resolution picks Validator.validate(ManageContactsMsg, ResponseResult), which adds no
   * checks, so the result stays as it was.
   */
  @Override
  protected void validate(Validator validator) {
    validator.validate(this, this.responseContext.getResult());
  }
  
  /**
   * Only a one-character value is masked here; longer values go to decodeString unchanged.
   */
  private static char[] stringToChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x1B); 
    return chars;
  }
  
  // Reverses the XOR scrambling of strings stored in the class file.
  private static String decodeString(char[] chars) {
    // XORs each char with one of five keys picked by its index modulo 5, changing the array in
    // place, and interns the result.
    for (int i = 0, length = chars.length; i < length; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 28;
          break;
        case 1:
          key = 22;
          break;
        case 2:
          key = 66;
          break;
        case 3:
          key = 116;
          break;
        default:
          key = 27;
          break;
      } 
      chars[i] = (char)(c ^ key);
    } 
    return (new String(chars)).intern();
  }
  
  public static interface Handler extends BaseContactMsg.HandlerBase {
    void handle(ManageContactsMsg msg);
  }
}
