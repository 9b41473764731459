/*
 * Wraps a WebRequest for the login step. It keeps the request and response contexts and reads the
 * login form fields through them. The parameter names are computed once at class load by passing
 * each literal through toXorChars and then unscramble. The contexts are taken once in the
 * constructor, and every getter reads through them, so a parameter is read from the current
 * request each time it is asked for.
 */
package com.elrorio.inet.mft.transport.web.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRequest {

	// Turns the encoded string into a char array for decoding.
	private static char[] toXorChars(String encoded) {
        char[] n = encoded.toCharArray();
        // Only a one-char input is changed here: its char is XORed with 78 before unscramble
        // applies the index-0 key (113). Longer inputs are unchanged.
        if (n.length == 1) {
            n[0] ^= 78;
        }
        return n;
    }

    // Decodes the chars with a repeating five-value XOR key.
    private static String unscramble(char[] n) {
        char[] w = n;
        int i = 0;
        // The array is changed in place, and i % 5 picks the key. Indexes 2 and 3 share the key
        // 27; for example, index 7 gives 7 % 5 = 2, so the key is 27.
        for(int r = w.length; r > i;i++) {
            char i2 = w[i];
            switch (i % 5)
            {
                case 0:
                    i2 ^= 113;
                    break;
                case 1:
                    i2 ^= 16;
                    break;
                case 2:
                    i2 ^= 27;
                    break;
                case 3:
                    i2 ^= 27;
                    break;
                default:
                    i2 ^= 78;
                    break;
            }
            w[i] = i2;
        }

        return new String(w).intern();
    }

    /**
     * Set once in the static block below and used as request parameter names. APPLET_UI is not a
     * parameter name; it is compared with the value of the UI parameter.
     */
    private static final String LOGIN_PARAM;
    private static final String DOMAIN_PARAM;
    private static final String UI_PARAM;
    private static final String APPLET_UI;
    private static final String PASSWORD_PARAM;

    private static final String URL_PARAM;

    private final RequestContext requestContext;
    private final ResponseContext responseContext;

    static {
    	LOGIN_PARAM = unscramble(toXorChars(""));
    	DOMAIN_PARAM = unscramble(toXorChars(""));
    	UI_PARAM = unscramble(toXorChars(""));
    	APPLET_UI = unscramble(toXorChars(""));
    	PASSWORD_PARAM = unscramble(toXorChars(""));
        URL_PARAM = unscramble(toXorChars(""));
    }

    /**
     * Only the two context references are kept. The servlet request, the response and the result
     * are fetched from them on each call.
     */
    public LoginRequest(WebRequest request) {
        requestContext = request.getRequestContext();
        responseContext = request.getResponseContext();
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    public String getDomain() {
        return requestContext.getParameter(DOMAIN_PARAM);
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    public String getPassword() {
        String password = requestContext.getParameter(PASSWORD_PARAM);
        // Never returns null: a missing password parameter becomes an empty string.
        return password != null ? password : "";
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    public boolean isAppletUi() {
        // Calling equals on the constant means a missing UI parameter gives false instead of
        // throwing.
        return APPLET_UI.equals(getUiType());
    }

    public String getUrl() {
        return requestContext.getParameter(URL_PARAM);
    }

}
