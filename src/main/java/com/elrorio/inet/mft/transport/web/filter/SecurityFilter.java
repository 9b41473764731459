/*
 * Lets a request through only when its path is on an exclusion list or the request is
 * authenticated, and otherwise redirects the client to the login page under the application's
 * context path, carrying the original query string. init reads the login path from a servlet
 * context parameter and optional extra exclusions from a filter parameter. The login path is
 * always added to the exclusions, so the login page itself stays reachable. An exclusion matches
 * its exact path or any path beneath it.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter implements Filter {

    /**
     * Login path as configured; it is also the first entry placed in excludes.
     */
    private String loginUri;

    /**
     * Paths exempt from the authentication check, filled in init and emptied and dropped in
     * destroy.
     */
    private Set<String> excludes;

    private static final String LOGIN_URI_CONTEXT_PARAM = decodeString(toKeyChars(""));

    private static final String EXCLUDES_PARAM = decodeString(toKeyChars(""));


    public void init(FilterConfig config) throws ServletException {
        loginUri = config.getServletContext().getInitParameter(LOGIN_URI_CONTEXT_PARAM);
        // The login path must pass Assert.isValidString before it is used to build exclusions and
        // redirect targets.
        Assert.isValidString(loginUri);

        excludes = Collections.synchronizedSet(new HashSet<String>());
        excludes.add(loginUri);

        String st = config.getInitParameter(EXCLUDES_PARAM);
        if (st != null) {
            // StringTokenizer's default delimiters are space, tab, newline, carriage return and
            // form feed, so patterns may be spread over lines; an absent parameter leaves only the
            // login path excluded.
            StringTokenizer tokenizer = new StringTokenizer(st);
            while (tokenizer.hasMoreTokens()) {
                String pattern = tokenizer.nextToken();
                excludes.add(pattern);
            }
        }
    }

    public void destroy() {
        excludes.clear();
        excludes = null;
    }

    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain)
        throws ServletException, IOException {

        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;

        // Exclusion is checked first, so excluded paths pass without any authentication lookup.
        if (isExcluded(httpRequest) || isAuthenticated(httpRequest)) {
            chain.doFilter(request, response);

        } else {
            httpResponse.sendRedirect(httpResponse.encodeRedirectURL(getLoginServiceUrl(httpRequest)));            
        }
    }

    /**
     * Starts from the context path given by UrlPathHelper, appends the configured login path and,
     * when present, the request's query string, so the login page receives the original
     * parameters.
     */
    private String getLoginServiceUrl(HttpServletRequest request) {
        UrlPathHelper helper = new UrlPathHelper(request);
        String contextRoot = helper.getContextPath();
        
        StringBuffer url = new StringBuffer(contextRoot);
        if (!loginUri.startsWith("")) {
            url.append("");
        }
        url.append(loginUri);
        if (request.getQueryString() != null) {
            url.append("").append(request.getQueryString());
        }
        return url.toString();
    }

    private boolean isAuthenticated(HttpServletRequest request) {
        return WebTools.isAuthenticated(request);
    }

    private boolean isExcluded(HttpServletRequest request) {
        // Each exclusion is given a leading "/" and matches the exact path or anything under it:
        // "static" matches "/static" and "/static/app.css" but not "/staticfiles", while "/pub/"
        // matches "/pub/x" but not "/pub".
        String uri = new UrlPathHelper(request).getPathWithinApplication();
        for (String exc : excludes) {
            String path = exc.startsWith("/") ? exc : "/" + exc;
            if (uri.equals(path) || uri.startsWith(path.endsWith("/") ? path : path + "/")) return true;
        }
        return false;
    }

    /**
     * Flips the single character of one-character input; other input is returned unchanged as a
     * new array.
     */
    private static char[] toKeyChars(String s) {
        char[] ret = s.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 0x67;
        }
        return ret;
    }

    /**
     * XORs each character in place with a key cycling every five positions and returns the
     * interned string.
     */
    private static String decodeString(char[] b) {
        for (int i = 0, size = b.length; i < size; i++) {
            b[i] ^= (char) (i % 5 != 0 ? ( i % 5 != 1 ? ( i % 5 != 2 ? ( i % 5 != 3 ? 103 : 44 ) : 73 ) : 15 ) : 61);
        }
        return new String(b).intern();
    }
}
