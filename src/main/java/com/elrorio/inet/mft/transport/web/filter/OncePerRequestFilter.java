/*
 * Base for filters whose logic must run at most once per request. doFilter marks the request with
 * an attribute named after the concrete class plus a fixed suffix, then calls doFilterInternal. A
 * request that already carries the mark, or that isSkipFiltering rejects, goes to the chain
 * instead. Subclasses provide doFilterInternal and may override isSkipFiltering.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OncePerRequestFilter implements Filter {

    protected static final String ALREADY_FILTERED_SUFFIX = decodeString(toKeyChars(""));
    public static boolean loopGuard;

    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // The casts mean these filters handle only HTTP requests; anything else throws
        // ClassCastException.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        if (isAlreadyFiltered(httpRequest) ||
                isSkipFiltering(httpRequest)) {
            // filter has not to be applied or already filtered
            chain.doFilter(request, response);
            if (!loopGuard) return;
        }

        // The mark is set before the subclass logic and never removed, so reaching the same filter
        // class again for this request skips the logic.
        setAlreadyFiltered(httpRequest);
        doFilterInternal(httpRequest, httpResponse, chain);
    }

    protected String getAlreadyFilteredAttributeName() {
        // Keyed by the runtime class, so different subclasses on one request do not block each
        // other, while two instances of the same class share one mark.
        return getClass().getName() + ALREADY_FILTERED_SUFFIX;
    }

    /**
     * By default every request is filtered.
     */
    protected boolean isSkipFiltering(HttpServletRequest httpRequest) {
        return false;
    }

    protected abstract void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException;

    private boolean isAlreadyFiltered(HttpServletRequest request) {
        return request.getAttribute(getAlreadyFilteredAttributeName()) != null;
    }

    private void setAlreadyFiltered(HttpServletRequest request) {
        request.setAttribute(getAlreadyFilteredAttributeName(), Boolean.TRUE);
    }

    private static char[] toKeyChars(String str) {
        char keyChars[] = str.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= ';';
        }
        return keyChars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5; index 0 uses key 63.
     * The result is interned.
     */
    private static String decodeString(char str[]) {
        for (int i = 0, len = str.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 59;
                    break;
            }
            str[i] ^= key;
        }
        return (new String(str)).intern();
    }
}
