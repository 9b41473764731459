/*
 * Derives request paths from one servlet request. Each getter reads a request attribute first and
 * falls back to the request's own value when that attribute is absent. getRequestUri,
 * getContextPath and getServletPath feed getPathWithinApplication and getPathWithinServletMapping,
 * and lookupPathForRequest chooses between those two results. Attribute keys come from a string
 * table built at class load, and nothing is cached, so every call reads the request again.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {

    private HttpServletRequest request;

    private static final String[] strings =
    {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };

    public UrlPathHelper(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
    }

    public String getRequestUri() {
        // The attribute value takes precedence over the container's URI, and in both cases
        // cleanUpUri cuts off path parameters.
        String uri = (String) request.getAttribute(strings[3]);
        if (uri == null) {
            uri = request.getRequestURI();
        }
        return cleanUpUri(uri);
    }

    public String getOriginatingRequestUri() {
        String uri = (String) request.getAttribute(strings[0]);
        if (uri == null) {
            return request.getRequestURI();
        }
        return cleanUpUri(uri);
    }

    public String getServletPath() {
        String servletPath = (String) request.getAttribute(strings[2]);
        if (servletPath == null) {
            servletPath = request.getServletPath();
        }
        return servletPath;
    }

    public String getContextPath() {
        String servletPath = (String) request.getAttribute(strings[1]);
        if (servletPath == null) {
            servletPath = request.getContextPath();
        }
        if("".equals(servletPath)) {
            servletPath = "";
        }
        return servletPath;
    }

    public String getPathInfo() {
        String pathInfo = (String) request.getAttribute(strings[4]);
        if (pathInfo == null) {
            pathInfo = request.getPathInfo();
        }
        return pathInfo;
    }

    public String getPathWithinServletMapping() {
        String pathWithinApp = getPathWithinApplication();
        String servletPath = getServletPath();
        // For example, the path "/files/a.txt" with servlet path "/files" gives "/a.txt". If the
        // path does not start with the servlet path, the servlet path itself is returned.
        return pathWithinApp.startsWith(servletPath) ? pathWithinApp.substring(servletPath.length()) : servletPath;
    }

    public String getPathWithinApplication() {
        String contextPath = getContextPath();
        String requestUri = getRequestUri();
        // The prefix test ignores case, but the cut uses the context path's length, so context
        // "/App" and URI "/app/files/x" give "/files/x". A URI that does not start with the
        // context path is returned whole.
        if (!requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
            return requestUri;
        }
        String path = requestUri.substring(contextPath.length());
        return "".equals(path) ? "" : path;
    }

    public String lookupPathForRequest() {
        String servletPath = getPathWithinServletMapping();
        // An empty remainder occurs when the servlet path covers the whole path, such as path
        // "/files" with servlet path "/files". In that case "/files" is returned instead.
        return "".equals(servletPath) ? getPathWithinApplication() : servletPath;
    }

    // strips path parameters that follow ';'
    private String cleanUpUri(String uri) {
        // Only the first ';' counts, so "/a/b;x=1;y=2" becomes "/a/b". A URI without ';' is
        // returned unchanged.
        int end = uri.indexOf(';');
        return (end != -1) ? uri.substring(0, end) : uri;
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    /**
     * Uses the same index-mod-5 XOR scheme as the other classes, with this class's own keys.
     */
    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for(int i = 0, len = decoded.length; i < len; i++) {
            decoded[i] = (char)(decoded[i] ^ (i % 5 != 0 ? i %5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 37 : 3 : 63 : 66 : 17));
        }

        return new String(decoded).intern();
    }
}
