/*
 * Applies one configured character encoding to requests and responses. It acts only when an
 * encoding is configured and the force flag is true; in every other case isSkipFiltering sends the
 * request straight down the chain. When active, it keeps an encoding the request already declares,
 * always sets the response encoding, and does both before the rest of the chain runs.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CharacterEncodingFilter extends OncePerRequestFilter {

    private static final String ENCODING_PARAM = decodeString(toKeyChars(""));
    private static final String FORCE_ENCODING_PARAM = decodeString(toKeyChars(""));

    private String encoding;
    private boolean forceEncoding;

    public void init(FilterConfig filterConfig) throws ServletException {
        encoding = filterConfig.getInitParameter(ENCODING_PARAM);
        // A missing flag parameter reads as false, so the filter is inactive unless forcing is set
        // explicitly.
        forceEncoding = Boolean.valueOf(filterConfig.getInitParameter(FORCE_ENCODING_PARAM));
    }


    public void destroy() {
        encoding = null;
        forceEncoding = false;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        // No encoding or no force flag means the base class passes the request through untouched.
        return encoding == null || !forceEncoding;
    }

    @Override
    protected void doFilterInternal(
            HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {

        // Set before the chain runs so that later parameter reads decode the body with this
        // encoding; an encoding the client already sent is kept.
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding(encoding);
        }
        // The response encoding is overwritten regardless of what the request declared.
        response.setCharacterEncoding(encoding);
        filterChain.doFilter(request, response);
    }


    private static final char[] toKeyChars(String str) {
        char keyChars[] = str.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= 'T';
        }
        return keyChars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (index 4 uses key 84),
     * then interns the result.
     */
    private static final String decodeString(char str[]) {
        for (int i = 0, len = str.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 84;
                    break;
            }
            str[i] ^= key;
        }
        return (new String(str)).intern();
    }
}
