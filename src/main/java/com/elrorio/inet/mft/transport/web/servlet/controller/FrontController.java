/*
 * Serves web requests by wrapping each one in a WebRequest bound to the web application's event
 * context and firing it. If firing throws anything, it renders a LoginView instead. Before
 * rendering, it picks an error key from an expired-session request attribute, the HTTP method, and
 * whether the posted domain parameter resolves through a DomainRequest2 posted to the application
 * context. Parameters are logged at FINER with the password masked, and text constants come from a
 * static table built when the class loads.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.DomainRequest2;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.LoginView;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontController extends AbstractController {

    private static final String PARAM_DOMAIN = decodeString(xorChars(""));

    public FrontController() {
        super(Logger.getLogger(strings[6]));
    }

    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        applyCacheSeconds(response, 0);
        logHttpRequest(request);
        EventContext applicationContext = WebTools.getWebAppContext(getServletContext()).getApplicationContext();
        WebRequest webRequest = new WebRequest(applicationContext, request, response);
        // A HandleException is logged only at FINE without its stack trace, and any other
        // Throwable at INFO with it; both paths end in the login view.
        try {
            webRequest.fire();
        } catch (HandleException ex) {
            logRequestNotHandled();
            renderLoginView(webRequest);
        } catch (Throwable t) {
            logError(t);
            renderLoginView(webRequest);
        }

    }

    private void renderLoginView(WebRequest webRequest) throws IOException, ServletException {
        ResponseContext ctx = webRequest.getResponseContext();
        ResponseResult result = ctx.getResult();
        String originalDomain;
        originalDomain = webRequest.getRequest().getParameter(PARAM_DOMAIN);
        // The expired-session key is set first, and on a POST a later setErrorKey call follows, so
        // the domain outcome is the one applied last.
        if (isExpiredSessionRequest(webRequest)) {
            result.setErrorKey(strings[3]);
        }
        if (isPostMethod(webRequest.getRequest())) {
            // A missing parameter is null and counts as a bad domain; StringTools.isValidString
            // then picks strings[2] when it accepts the value and strings[1] when it does not.
            if (isBadDomain(originalDomain)) {
                result.setErrorKey(StringTools.isValidString(originalDomain) ? strings[2] : strings[1]);
            } else {
                result.setErrorKey(strings[4], getServiceName(webRequest));
            }
        }
        LoginView loginView = new LoginView();
        loginView.initView(webRequest.getRequestContext(), ctx);
        loginView.render(webRequest.getRequest(), webRequest.getResponse());
    }

    private boolean isExpiredSessionRequest(WebRequest webRequest) {
        return Boolean.TRUE.equals(webRequest.getRequest().getAttribute(strings[8]));
    }

    /**
     * Returns false only when posting a DomainRequest2 and reading its domain both finish without
     * throwing; any exception, including one from a null reply reaching getDomain, makes the
     * domain count as bad.
     */
    private boolean isBadDomain(String originalDomain) {
        if (originalDomain == null) {
            return true;
        }
        try {
            getApplicationContext().post(new DomainRequest2(originalDomain)).getDomain();
            return false;
        } catch (Exception e) {
        }
        return true;
    }

    private String getServiceName(WebRequest request) {
        // Four-way choice: applet UI with isHttpScheme true gives strings[10], applet otherwise
        // strings[12], any other UI with isHttpScheme true gives strings[9], otherwise
        // strings[11].
        boolean isApplet = UiToken.APPLET.equals(request.getRequestContext().getUI());
        return isApplet ? (request.isHttpScheme() ? strings[10] : strings[12])
                : (request.isHttpScheme() ? strings[9] : strings[11]);
    }

    private void logRequestNotHandled() {
        logger.log(Level.FINE, strings[5]);
    }

    private void logError(Throwable t) {
        logger.log(Level.INFO, strings[7], t);
    }

    private void logHttpRequest(HttpServletRequest request) {
        // The dump is built only when FINER is enabled. Each value of a multi-valued parameter
        // becomes its own entry, and any value of WebRequest.PASSWORD_PARAM is written as ***
        // instead.
        if (logger.isLoggable(Level.FINER)) {
            // If this system property is unset, getProperty returns null and StringBuilder appends
            // the text null as the separator.
            String separator = System.getProperty(strings[0]);
            StringBuilder logRequest = new StringBuilder(request.toString());
            Map httpParams = request.getParameterMap();
            for (Object o : httpParams.entrySet()) {
                Map.Entry param = (Map.Entry) o;
                String paramName = (String) param.getKey();
                for (String paramValue : (String[]) param.getValue()) {
                    logRequest.append(paramName).append("").append(WebRequest.PASSWORD_PARAM.equals(paramName) ? "***" : paramValue).append(separator);
                }
            }
            logger.log(Level.FINER, logRequest.toString());
        }
    }

    /**
     * Filled by the static block below during class initialisation, which finishes before any
     * constructor or instance method runs, so every strings[n] read above sees its value.
     */
    private static final String[] strings = new String[13];

    static {
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        strings[4] = decodeString(xorChars(""));
        strings[5] = decodeString(xorChars(""));
        strings[6] = decodeString(xorChars(""));
        strings[7] = decodeString(xorChars(""));
        strings[8] = decodeString(xorChars(""));
        strings[9] = decodeString(xorChars(""));
        strings[10] = decodeString(xorChars(""));
        strings[11] = decodeString(xorChars(""));
        strings[12] = decodeString(xorChars(""));
    }

    // Single-character constants get an extra XOR before decoding.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
