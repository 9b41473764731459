/*
 * Guards a set of configured paths with a short-lived signed cookie. A request to the entry-point
 * URI that carries the document parameter gets a DocumentToken, built from the document id and the
 * authenticated username. The token is published as a request attribute and bound into a Base64
 * cookie holding an expiry time, the token's logical name and an HMAC-SHA256 signature over both.
 * Later requests to protected paths pass only if that cookie has three parts, its signature
 * recomputes with the configured key and it has not expired; otherwise they get 403. init must run
 * before any request, since every check reads its fields.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.filter.OncePerRequestFilter;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter extends OncePerRequestFilter {

    /**
     * Request attribute name under which the entry point publishes its DocumentToken for handlers
     * further down the chain.
     */
    public static final String DOCUMENT_TOKEN_KEY;
    private static final String COOKIE_NAME;
    /**
     * Cookie lifetime in seconds, used both as the cookie's max-age and, times 1000, for the
     * signed expiry in milliseconds.
     */
    private static final int COOKIE_EXPIRES_SEC = 60;
    private static final String SIGNATURE_ALGORITHM = "HmacSHA256";

    /**
     * HMAC key text from init; its UTF-8 bytes are the signing key, so changing it makes every
     * cookie already issued fail verification.
     */
    private String key;
    /**
     * Compared exactly with the full request URI, not with the path within the application, to
     * detect the entry point.
     */
    private String entryPoint;
    private String entryPointParameter;
    /**
     * Paths within the application that require the cookie; filled in init, then emptied and
     * nulled in destroy.
     */
    private Set<String> protects;
    private static final String[] strings;

    // strings are stored masked and decoded when the class is loaded
    static {
        String[] values = new String[7];
        DOCUMENT_TOKEN_KEY = decode(toChars(""));
        COOKIE_NAME = decode(toChars(""));
        values[0] = decode(toChars(""));
        values[1] = decode(toChars(""));
        values[2] = decode(toChars(""));
        values[3] = decode(toChars(""));
        values[4] = decode(toChars(""));
        values[5] = decode(toChars(""));
        values[6] = decode(toChars(""));
        strings = values;
    }

    /**
     * Reads the key, entry point and parameter names from init parameters, each of which must pass
     * Assert.isValidString. The protected-paths parameter is optional and is split on whitespace,
     * so when it is missing every path except the entry point skips filtering.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        key = filterConfig.getInitParameter(strings[4]);
        Assert.isValidString(key);

        entryPoint = filterConfig.getInitParameter(strings[2]);
        Assert.isValidString(entryPoint);

        entryPointParameter = filterConfig.getInitParameter(strings[1]);
        Assert.isValidString(entryPointParameter);

        protects = Collections.synchronizedSet(new HashSet<String>());
        String rawProtects = filterConfig.getInitParameter(strings[3]);
        if (rawProtects != null) {
            StringTokenizer t = new StringTokenizer(rawProtects);
            while (t.hasMoreTokens()) {
                protects.add(t.nextToken());
            }
        }
    }

    /**
     * After this the filter must be initialized again before it handles a request, because
     * isSkipFiltering reads protects.
     */
    public void destroy() {
        key = null;
        entryPoint = null;
        entryPointParameter = null;
        protects.clear();
        protects = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        UrlPathHelper pathHelper = new UrlPathHelper(request);
        String context = pathHelper.getPathWithinApplication();
        // Filtering is skipped unless the path is protected or the request is the entry point; the
        // entry point is included even when it is not listed, so that it can issue the cookie.
        return !protects.contains(context) && !isEntryPoint(request);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        // An expiring cookie is added to every filtered response first. The entry point then adds
        // a fresh cookie after it, while on other paths the clear stays, so the browser drops the
        // cookie once this response arrives.
        clearCookie(response);

        if (isEntryPoint(request)) {
            // The token is built before the chain runs, so later handlers can read it from the
            // request attribute and the cookie can carry its logical name.
            DocumentToken token = getDocumentToken(new RequestContext(request));
            request.setAttribute(DOCUMENT_TOKEN_KEY, token);
            setCookie(token, response);
            filterChain.doFilter(request, response);
        } else if (!isAuthenticated(request)) {
            // Missing, malformed, wrongly signed and expired cookies all end here with 403, and
            // the chain is not called.
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        } else {
            filterChain.doFilter(request, response);
        }
    }

    /**
     * Both conditions must hold: the exact entry URI and a document parameter accepted by
     * StringTools.isValidString. The entry URI without that parameter falls back to the normal
     * protected-path rules.
     */
    private boolean isEntryPoint(HttpServletRequest request) {
        return entryPoint.equals(request.getRequestURI()) &&
               StringTools.isValidString(request.getParameter(entryPointParameter));
    }

    private boolean isAuthenticated(HttpServletRequest request) {
        // The cookie value is Base64-decoded and split, and anything other than exactly three
        // parts is rejected before parsing.
        String cookieValue = decodeBase64(WebTools.getCookieValue(COOKIE_NAME, request, ""));
        String[] parts = StringTools.split(cookieValue, "", false);
        if (parts.length != 3) return false;
        try {
            // A non-numeric expiry throws NumberFormatException, which is caught below as not
            // authenticated. The signature is recomputed from the cookie's own expiry and logical
            // name, so editing either part changes the expected value, and the signature and time
            // checks must both pass. Example: a cookie issued at 1,000,000 ms carries expiry
            // 1,060,000 and passes only while the clock reads below that.
            long expires = Long.parseLong(parts[0]);
            String logicalName = parts[1];
            String expectedSignature = generateSignature(expires, logicalName);
            return MessageDigest.isEqual(parts[2].getBytes(), expectedSignature.getBytes())
                   && System.currentTimeMillis() < expires;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Takes the document id from the entry-point parameter and the username from the request's
     * authentication, and pairs the id with a logical name derived from both.
     */
    private DocumentToken getDocumentToken(RequestContext requestContext) {
        String documentId = requestContext.getParameter(entryPointParameter);
        String username = requestContext.getAuthentication().getUsername();
        return new DocumentToken(documentId, getDocumentLogicalName(documentId, username));
    }

    private String getDocumentLogicalName(String documentId, String username) {
        // MD5 of the username and document id formatted with strings[0], so the same document
        // yields a different logical name for each user.
        return new MD5(String.format(strings[0], username, documentId)).getHash();
    }

    /**
     * Hex HMAC-SHA256 over the timestamp and logical name, formatted with strings[5], the same
     * format setCookie uses for the cookie body. A new Mac is created for each call, and a missing
     * algorithm or missing UTF-8 support surfaces as IllegalStateException.
     */
    private String generateSignature(long timestamp, String logicalName) {
        try {
            Mac mac = Mac.getInstance(SIGNATURE_ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), SIGNATURE_ALGORITHM));
            byte[] digest = mac.doFinal(String.format(strings[5], timestamp, logicalName, "").getBytes("UTF-8"));
            return toHex(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two lowercase hex digits per byte, with the 0xff mask keeping negative bytes in the 00 to ff
     * range; a 32-byte HMAC gives 64 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    private void setCookie(DocumentToken token, HttpServletResponse response) {
        // Expiry in epoch milliseconds: with the clock at 1,000,000 it becomes 1,000,000 + 60 *
        // 1000 = 1,060,000. The same number goes into both the signature and the cookie, and
        // isAuthenticated compares it with its own clock.
        long expires = System.currentTimeMillis() + COOKIE_EXPIRES_SEC * 1000;
        String logicalName = token.getLogicalName();
        String signature = generateSignature(expires, logicalName);
        String cookieValue = encodeBase64(String.format(strings[5], expires, logicalName, signature));
        Cookie cookie = new Cookie(COOKIE_NAME, cookieValue);
        // The browser-side max-age matches the signed expiry, but access is decided by the signed
        // value, not by the browser dropping the cookie.
        cookie.setMaxAge(COOKIE_EXPIRES_SEC);
        response.addCookie(cookie);
    }

    private void clearCookie(HttpServletResponse response) {
        Cookie cookie = new Cookie(COOKIE_NAME, null);
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    private String encodeBase64(String text) {
        // Base64 of the text's platform-default bytes, with every match of the regular expression
        // strings[6] removed.
        return new String(new Base64().encode(text.getBytes())).replaceAll(strings[6], "");
    }

    private String decodeBase64(String text) {
        return new String(new Base64().decode(text.toCharArray()));
    }

    /**
     * A string of exactly one char gets an extra XOR with 7 before decode; longer or empty arrays
     * pass through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five masks, chosen by its position modulo 5, and interns
     * the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
