/*
 * Stores in the session which user interface token a request should use. A token named by the
 * configured parameter wins: it is read from a request attribute on forwarded requests and from a
 * request parameter otherwise. Without one, the web configuration decides, preferring the HTML
 * token over the applet token and failing with a ServletException when neither is allowed.
 * Filtering runs only for forwards, for requests whose method matches one constant, and for the
 * automatic-login case; all others skip it.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserInterfaceFilter extends OncePerRequestFilter {

    /**
     * Name of the parameter or attribute that carries the token, read in init from the filter
     * parameter named by constants[2].
     */
    private String userInterfaceParameter;

    public void init(FilterConfig filterConfig) throws ServletException {
        userInterfaceParameter = filterConfig.getInitParameter(constants[2]);
        Assert.isValidString(userInterfaceParameter);
    }

    public void destroy() {
        userInterfaceParameter = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        // Skips only when none of the three cases applies; any one of them forces filtering.
        return !WebTools.isForwardRequest(request) &&
                !isFormSubmission(request) &&
                !isAutomaticLogin(request);
    }

    private boolean isAutomaticLogin(HttpServletRequest request) {
        // Requires the method to match constants[5], ignoring case, and all three named parameters
        // to be present; a missing one means no automatic login.
        return
                constants[5].equalsIgnoreCase(request.getMethod()) &&
                        request.getParameter(constants[3]) != null &&
                        request.getParameter(constants[4]) != null &&
                        request.getParameter(constants[6]) != null;
    }

    private boolean isFormSubmission(HttpServletRequest request) {
        // Compares the request method with constants[0], ignoring case.
        return constants[0].equalsIgnoreCase(request.getMethod());
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain)
            throws IOException, ServletException {

        UiToken uiToken = getToken(request, userInterfaceParameter);

        if (uiToken == null) {

            WebConfiguration configuration = new RequestContext(request).getWebConfiguration();

            // Mode 1 is checked before mode 2, so when both are allowed the HTML token is chosen.
            if (configuration.isUserInterfaceAllowed(1)) {
                uiToken = UiToken.HTML;

            } else if (configuration.isUserInterfaceAllowed(2)) {
                uiToken = UiToken.APPLET;

            } else {
                // The message is constants[1] followed by the configured interface value.
                throw new ServletException(constants[1] + configuration.getUserInterface());
            }
        }

        // getSession() creates a session when none exists, so every filtered request ends with
        // one, and any earlier token stored there is overwritten.
        request.getSession().setAttribute(UiToken.SESSION_ATTRIBUTE_KEY, uiToken);
        chain.doFilter(request, response);
    }

    private UiToken getToken(HttpServletRequest request, String paramName) {
        UiToken result = null;
        // On a forward the value comes from the request attribute, which may differ from the
        // original query parameters; an absent value yields null, any other goes through
        // UiToken.valueOf.
        String value = WebTools.isForwardRequest(request) ? (String) request.getAttribute(paramName)
                : request.getParameter(paramName);
        if (value != null) {
            result = UiToken.valueOf(value);
        }
        return result;
    }

    /**
     * Filled once at class initialisation; entries supply the method names, parameter names and
     * error message prefix used above.
     */
    private static final String[] constants;

    static {
        constants = new String[] {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
        };
    }

    /**
     * Flips the single character of one-character input; other input is returned unchanged as a
     * new array.
     */
    private static char[] toKeyChars(String s) {
        char[] ret = s.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 0x39;
        }
        return ret;
    }

    /**
     * XORs each character in place with a key cycling every five positions and returns the
     * interned string.
     */
    private static String decodeString(char[] b) {
        for (int i = 0, size = b.length; i < size; i++) {
            b[i] ^= (char) (i % 5 != 0 ? ( i % 5 != 1 ? ( i % 5 != 2 ? ( i % 5 != 3 ? 57 : 63 ) : 10 ) : 112 ) : 47);
        }
        return new String(b).intern();
    }
}
