/*
 * Handles WebDAV traffic as a plain servlet. Every request is logged at FINER and wrapped in a
 * WebDavRequest bound to the web application's event context. A request whose login, password or
 * domain is missing is rejected with 401 before it is fired. Otherwise the request is fired, and
 * any Throwable it raises is logged at WARNING and answered with 501. Text constants come from a
 * static table built when the class loads.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {
    /**
     * Held per servlet instance; the strings table is already filled because static initialisation
     * runs before instance fields are set.
     */
    private final Logger logger = Logger.getLogger(strings[2]);

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        logHttpRequest(request);
        EventContext applicationContext = WebTools.getWebAppContext(getServletContext()).getApplicationContext();
        WebDavRequest webDavRequest = new WebDavRequest(applicationContext, request, response);
        // The credential check runs before fire, so a request lacking any of the three values
        // reaches no handler.
        if (emptyCredentials(webDavRequest)) {
            sendUnauthorized(response);
            return;
        }
        try {
            webDavRequest.fire();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
            // Every failure, whatever its type, maps to the same 501 status, so clients cannot
            // tell failures apart by status code.
            response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
        }

    }

    private boolean emptyCredentials(WebDavRequest webDavRequest) {
        return webDavRequest.getLogin() == null || webDavRequest.getPassword() == null || webDavRequest.getDomain() == null;
    }

    private void sendUnauthorized(HttpServletResponse response) throws IOException {
        // The header named by strings[4] is set to strings[3] before sendError, because headers
        // must be in place before the error response is sent.
        String headerValue = strings[3];
        response.setHeader(strings[4], headerValue);
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    private void logHttpRequest(HttpServletRequest request) {
        // The dump is built only at FINER. Each value of a multi-valued parameter becomes its own
        // entry, and all values are written as received.
        if (logger.isLoggable(Level.FINER)) {
            String separator = System.getProperty(strings[1]);
            StringBuilder logRequest = new StringBuilder(request.toString());
            Map httpParams = request.getParameterMap();
            for (Object o : httpParams.entrySet()) {
                Map.Entry param = (Map.Entry) o;
                String paramName = (String) param.getKey();
                for (String paramValue : (String[]) param.getValue()) {
                    logRequest.append(paramName).append("").append(paramValue).append(separator);
                }
            }
            logger.log(Level.FINER, logRequest.toString());
        }
    }

    private static final String[] strings = new String[5];

    static {
        strings[0] = decodeString(xorChars(""));
        strings[1] = decodeString(xorChars(""));
        strings[2] = decodeString(xorChars(""));
        strings[3] = decodeString(xorChars(""));
        strings[4] = decodeString(xorChars(""));
    }

    // Single-character constants get an extra XOR before decoding.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
