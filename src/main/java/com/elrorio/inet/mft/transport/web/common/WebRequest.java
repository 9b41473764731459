/*
 * Wraps one servlet request and response pair as an event for Handler instances, and builds a
 * RequestContext and ResponseContext from them when constructed. The login, password, domain and
 * continue-path getters read named parameters through getParameterValue. For a forwarded request
 * that method checks request attributes first and then falls back to the RequestContext parameter.
 * getDomain also falls back to the domain of the request context's authentication token. fire()
 * runs the inherited handler iteration, whose accept hook casts each handler to Handler, and then
 * the inherited handled check.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequest extends AbstractEvent {

    public static final String PASSWORD_PARAM = decodeString(toKeyChars(""));
    private static final String LOGIN_PARAM = decodeString(toKeyChars(""));
    private static final String DOMAIN_PARAM = decodeString(toKeyChars(""));
    private static final String CONTINUE_PARAM = decodeString(toKeyChars(""));

    private final HttpServletRequest request;
    private final RequestContext requestContext;
    private final HttpServletResponse response;
    private final ResponseContext responseContext;

    public WebRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        Assert.notNull(request);
        this.request = request;
        // The contexts are created once here, so every getter on this event shares the same
        // RequestContext and ResponseContext.
        requestContext = new RequestContext(this.request);
        Assert.notNull(response);
        this.response = response;
        responseContext = new ResponseContext(this.response);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    /**
     * Lookup order is the domain parameter, then the authentication token's domain, then null when
     * there is no token.
     */
    public String getDomain() {
        String domain = getParameterValue(DOMAIN_PARAM);
        if (domain != null) {
            return domain;
        }

        AuthToken authentication = requestContext.getAuthentication();
        return authentication != null ? authentication.getDomain() : null;
    }

    /**
     * Returns null when the parameter is absent, unlike getPassword.
     */
    public String getLogin() {
        return getParameterValue(LOGIN_PARAM);
    }

    /**
     * Never returns null: a missing password parameter becomes the empty string.
     */
    public String getPassword() {
        String passwordValue = getParameterValue(PASSWORD_PARAM);
        return passwordValue != null ? passwordValue : "";
    }

    public String getContinuePath() {
        return getParameterValue(CONTINUE_PARAM);
    }

    /**
     * Compares with httpScheme ignoring case; a null scheme makes equalsIgnoreCase return false.
     */
    public boolean isHttpScheme() {
        return httpScheme.equalsIgnoreCase(request.getScheme());
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this for chaining; any exception from the handler iteration or the handled check
     * reaches the caller.
     */
    public WebRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The unchecked cast requires every registered handler to implement WebRequest.Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private String getParameterValue(String paramName) {
        String paramValue = null;
        // additional parameter value lookup is needed to handle parameter value in forwarded request.
        if (WebTools.isForwardRequest(request)) {
            // The attribute is cast to String, so a non-String attribute under the same name
            // throws ClassCastException; a null attribute falls through to the normal parameter.
            paramValue = (String) request.getAttribute(paramName);
            if (paramValue != null) {
                return paramValue;
            }
        }

        paramValue = requestContext.getParameter(paramName);
        return paramValue;
    }

    /**
     * The callback type that accept casts every registered handler to.
     */
    public interface Handler extends EventHandler {

        void handle(WebRequest webRequest);
    }

    /**
     * Set when the class loads, like the parameter names above, so it is ready before any
     * isHttpScheme call.
     */
    private static final String httpScheme = decodeString(toKeyChars(""));

    private static char[] toKeyChars(String str) {
        char keyChars[] = str.toCharArray();
        // Only a one-character input gets this extra XOR with 'S' before decodeString.
        if (keyChars.length == 1) {
            keyChars[0] ^= 'S';
        }
        return keyChars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5; index 3 uses key 35
     * and index 8 uses it again. The result is interned.
     */
    private static String decodeString(char str[]) {
        for (int i = 0, len = str.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 83;
                    break;
            }
            str[i] ^= key;
        }
        return (new String(str)).intern();
    }
}
