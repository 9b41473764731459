/*
 * Jetty SessionHandler that, after the normal lookup, can take the session id from the session
 * path parameter in the request URI. It does this only for top-level REQUEST dispatches that found
 * no id by the usual means. The method must match requiredMethod, or any method is allowed when
 * that is null. The sessionHeaderName header must also match sessionIdPattern. The id is then
 * marked as not coming from a cookie.
 */
package com.elrorio.inet.mft.subsystems;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.DispatcherType;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.session.SessionHandler;

public class SessionIdHandler extends SessionHandler {
    private static final String sessionHeaderName = unmaskString(unmaskChars(""));
    private static final Pattern sessionIdPattern = Pattern.compile(unmaskString(unmaskChars("")));
    private String requiredMethod;

    public SessionIdHandler(String requiredMethod) {
        setRequiredMethod(requiredMethod);
    }

    public void setRequiredMethod(String method) {
        requiredMethod = method;
    }

    protected void checkRequestedSessionId(Request baseRequest, HttpServletRequest request) {
        // The superclass runs first so that getRequestedSessionId shows whether the usual lookup
        // already found an id.
        super.checkRequestedSessionId(baseRequest, request);
        if(shouldUseHeaderSessionId(request, baseRequest)) {
            String sessionId = extractSessionIdFromUri(request);
            baseRequest.setRequestedSessionId(sessionId);
            baseRequest.setRequestedSessionIdFromCookie(false);
        }
    }

    private boolean shouldUseHeaderSessionId(HttpServletRequest request, Request baseRequest) {
        // The conditions short-circuit, so the header is read and matched only when all the
        // earlier checks pass.
        return DispatcherType.REQUEST.equals(baseRequest.getDispatcherType()) && request.getRequestedSessionId() == null && (requiredMethod == null || request.getMethod().equalsIgnoreCase(requiredMethod)) && isValidHeaderSessionId(request.getHeader(sessionHeaderName));
    }

    /**
     * Scans from the first occurrence of the prefix up to ';', '#', '?', '/' or the end. For
     * example, with prefix ";sid=" the URI "/x;sid=ab12/y" yields "ab12". It returns null when the
     * prefix is null or absent, and an empty string when the prefix ends the URI.
     */
    private String extractSessionIdFromUri(HttpServletRequest request) {
        String sessionId = null;
        String uri = request.getRequestURI();
        String prefix = getSessionManager().getSessionIdPathParameterNamePrefix();
        if(prefix != null && uri.contains(prefix)) {
            int start = uri.indexOf(prefix) + prefix.length();
            int i = start;
            for (; i < uri.length(); i++) {
                char c = uri.charAt(i);
                if(c == ';' || c == '#' || c == '?' || c == '/') {
                    break;
                }
            }
            sessionId = uri.substring(start, i);
        }
        return sessionId;
    }

    private boolean isValidHeaderSessionId(String sessionId) {
        // A missing header is false; matches() requires the whole header value to fit the pattern.
        return sessionId != null && sessionIdPattern.matcher(sessionId).matches();
    }
    private static char[] unmaskChars(String input) {
        char result[] = input.toCharArray();
        if (result.length == 1) {
            result[0] ^= 35;
        }
        return result;
    }
    // Reverses the XOR masking applied to string constants.
    private static String unmaskString(char input[]) {
        for(int i = 0, len = input.length; i < len; i++) {
            char currentChar = input[i];
            int paramChar;
            switch (i % 5) {
                case 0:
                    paramChar = 41;
                    break;

                case 1:
                    paramChar = 65;
                    break;

                case 2:
                    paramChar = 123;
                    break;

                case 3:
                    paramChar = 49;
                    break;

                default:
                    paramChar = 35;
                    break;
            };
            input[i] = (char) (currentChar ^ paramChar);
        }
        return (new String(input)).intern();
    }
}
