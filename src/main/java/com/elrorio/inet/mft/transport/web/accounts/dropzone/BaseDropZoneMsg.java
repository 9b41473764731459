/*
 * Shared base for the drop zone web messages: it reads the drop zone name, account, virtual path,
 * URL branding name and three boolean flags from the request context, builds the parameter summary
 * from the name, and takes the domain from the authentication token. Event dispatch goes through
 * accept(EventHandler), which narrows the handler to H and calls the subclass accept(H);
 * subclasses also supply their name and validate.
 */
package com.elrorio.inet.mft.transport.web.accounts.dropzone;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.event.EventHandler;

abstract class BaseDropZoneMsg<H extends BaseDropZoneMsg.HandlerBase> extends WebMsg {

  /**
   * Request parameter keys, each assigned exactly once in the static block below from an encoded
   * literal.
   */
  protected static final String PARAM_NAME;
  protected static final String PARAM_ACCOUNT;
  protected static final String PARAM_PATH;
  protected static final String PARAM_CREATE_PATH;
  protected static final String PARAM_OVERWRITE_FILE;
  protected static final String PARAM_ASSIGN_THEME;
  protected static final String PARAM_URL_BRANDING;

  private static final String parametersPrefix = xorDecode(xorChars(""));

  static {
    PARAM_OVERWRITE_FILE = xorDecode(xorChars(""));
    PARAM_ASSIGN_THEME = xorDecode(xorChars(""));
    PARAM_URL_BRANDING = xorDecode(xorChars(""));
    PARAM_NAME = xorDecode(xorChars(""));
    PARAM_CREATE_PATH = xorDecode(xorChars(""));
    PARAM_ACCOUNT = xorDecode(xorChars(""));
    PARAM_PATH = xorDecode(xorChars(""));
  }

  protected BaseDropZoneMsg(RequestContext requestContext, ResponseContext responseContext) {
    super(requestContext, responseContext);
  }

  @Override
  public String getParametersString() {
    // If getDropZoneName returns null, string concatenation appends the text null after the
    // prefix.
    return parametersPrefix + getDropZoneName();
  }

  public String getDomainName() {
    AuthToken authToken = requestContext.getAuthentication();
    // With no authentication token the domain is the empty string rather than null.
    return authToken != null ? authToken.getDomain() : "";
  }

  public String getDropZoneName() {
    return requestContext.getParameter(PARAM_NAME);
  }

  public String getAccountName() {
    return requestContext.getParameter(PARAM_ACCOUNT);
  }

  public String getVirtualPath() {
    return requestContext.getParameter(PARAM_PATH);
  }

  public boolean isCreatePath() {
    // Boolean.valueOf(String) yields true only for "true" in any letter case; a null or any other
    // value reads as false, and the same holds for the two flags below.
    return Boolean.valueOf(requestContext.getParameter(PARAM_CREATE_PATH));
  }

  public boolean isOverwriteFile() {
    return Boolean.valueOf(requestContext.getParameter(PARAM_OVERWRITE_FILE));
  }

  public boolean isAssignTheme() {
    return Boolean.valueOf(requestContext.getParameter(PARAM_ASSIGN_THEME));
  }

  public String getUrlBrandingName() {
    return requestContext.getParameter(PARAM_URL_BRANDING);
  }

  @Override
  protected void accept(EventHandler handler) {
    // Unchecked cast: H is erased, so a handler of the wrong type is only rejected when the
    // subclass override receives it as its own Handler type, with ClassCastException.
    accept((H) handler);
  }

  protected abstract void accept(H h);

  protected abstract void validate(Validator validator);

  private static char[] xorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x77;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 17;
          break;
        case 1:
          key = 112;
          break;
        case 2:
          key = 55;
          break;
        case 3:
          key = 44;
          break;
        default:
          key = 119;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  interface HandlerBase extends EventHandler {

  }
}
