/*
 * Marks a request whose session id the container no longer accepts by setting a cookie on its
 * response, and on a later request that returns that cookie sets a request attribute and deletes
 * the cookie. Every request continues down the chain; the filter only adds cookies and a request
 * attribute, and init and destroy do nothing.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionTimeoutFilter extends OncePerRequestFilter {

	/**
	 * Request attribute set to Boolean.TRUE on the request that brings back the expiry cookie, so
	 * later code can tell the user their session ran out.
	 */
	public static final String EXPIRED_SESSION_REQUEST_KEY = decodeString(toKeyChars(""));

	private static final String COOKIE_NAME = "";

	private static final String COOKIE_PATH = "";


	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void destroy() {
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// The two checks read different inputs: the first looks at the session id the client sent,
		// the second at the cookie set on an earlier response, so the attribute appears one
		// request after the timeout is seen.
		if (isSessionTimedOut(request)) {
			setSessionExpiredCookie(response);
		}

		if (isExpiredSessionRequest(request)) {
			clearSessionExpiredCookie(response);
			
			request.setAttribute(EXPIRED_SESSION_REQUEST_KEY, Boolean.TRUE);
		}

		chain.doFilter(request, response);
	}

	private boolean isSessionTimedOut(HttpServletRequest request) {
		// True only when the client sent a session id and the container rejects it; a request with
		// no session id is never counted as timed out.
		return request.getRequestedSessionId() != null && !request.isRequestedSessionIdValid();
	}

	private boolean isExpiredSessionRequest(HttpServletRequest request) {
		boolean isExpired = false;

		Cookie cookie = WebTools.getCookie(COOKIE_NAME, request);
		if (cookie != null) {
			// Boolean.valueOf ignores case and returns true only for "true", so a missing or other
			// value leaves the result false.
			isExpired = Boolean.valueOf(cookie.getValue()).booleanValue();
		}
		return isExpired;
	}

	private void setSessionExpiredCookie(HttpServletResponse response) {
		Cookie cookie = new Cookie(COOKIE_NAME, Boolean.TRUE.toString());
		// The path is set on both setting and clearing, because a browser replaces or deletes a
		// cookie only when name and path both match.
		cookie.setPath(COOKIE_PATH);
		response.addCookie(cookie);
	}

	private void clearSessionExpiredCookie(HttpServletResponse response) {
		Cookie cookie = new Cookie(COOKIE_NAME, null);
		cookie.setPath(COOKIE_PATH);
		// A max age of zero tells the browser to delete the cookie at once.
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}

    /**
     * Flips the single character of one-character input; other input is returned unchanged as a
     * new array.
     */
    private static char[] toKeyChars(String s) {
        char[] ret = s.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 0x58;
        }
        return ret;
    }

    /**
     * XORs each character in place with a key cycling every five positions and returns the
     * interned string.
     */
    private static String decodeString(char[] b) {
        for (int i = 0, size = b.length; i < size; i++) {
            b[i] ^= (char) (i % 5 != 0 ? ( i % 5 != 1 ? ( i % 5 != 2 ? ( i % 5 != 3 ? 88 : 54 ) : 82 ) : 61 ) : 68);
        }
        return new String(b).intern();
    }
}
