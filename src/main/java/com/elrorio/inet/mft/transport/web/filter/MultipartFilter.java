/*
 * Turns multipart requests into resolved multipart requests for the rest of the filter chain,
 * using a MultipartResolver class named in the filter configuration. init creates the resolver by
 * reflection and sets its maximum upload size and temporary directory, and any failure there
 * becomes a ServletException. For each multipart request, doFilterInternal creates an upload
 * progress token before resolving. On a MultipartException it removes that token and forwards to
 * the configured error page. The resolver cleans up whenever the request was swapped for a
 * resolved one.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultipartFilter extends OncePerRequestFilter {

    private static final String RESOLVER_CLASS_PARAM = decodeString(toKeyChars(""));
    private static final String MAX_UPLOAD_SIZE_PARAM = decodeString(toKeyChars(""));
    private static final String UPLOAD_TMP_DIR_PARAM = decodeString(toKeyChars(""));
    private static final String SERVLET_TMP_DIR_KEY = decodeString(toKeyChars(""));
    private static final String ERROR_PAGE_PARAM = decodeString(toKeyChars(""));

    /**
     * Used when the size parameter is missing or not a number, and passed to the resolver
     * unchanged.
     */
    private static final long DEFAULT_UPLOAD_SIZE = -1;

    private MultipartResolver resolver;
    private String errorPage;

    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            // The class needs a public no-argument constructor; a missing class-name parameter
            // makes Class.forName throw, and the catch below wraps that as a ServletException.
            resolver = (MultipartResolver) Class.forName(filterConfig.getInitParameter(RESOLVER_CLASS_PARAM)).newInstance();
            resolver.setMaxUploadSize(getMaxUploadSize(filterConfig));
            resolver.setUploadTempDir(getUploadTempDir(filterConfig));
            errorPage = filterConfig.getInitParameter(ERROR_PAGE_PARAM);
        } catch (Exception e) {
            throw new ServletException(e);
        }
        if (AbstractEvent.flipped) loopGuard = !loopGuard;
    }

    public void destroy() {
        resolver = null;
        errorPage = null;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain) throws IOException, ServletException {
        try {
            // Non-multipart requests reach the chain unchanged.
            if (resolver.isMultipart(request)) {
                UploadProgressToken.newInstance(new RequestContext(request));
                // Reassigning the local variable lets both the chain and the finally block see the
                // resolved request.
                request = resolver.resolveMultipart(request);
            }
            chain.doFilter(request, response);
        } catch (MultipartException e) {
            logMultipartError(e);
            // The MultipartException may come from resolving or from later filters, so the request
            // forwarded may be the original or the resolved one.
            handleMultipartError(request, response);
        } finally {
            // Runs on success, on error and after the forward, so a resolved request is always
            // handed back to the resolver.
            cleanupMultipart(request);
        }
    }

    private void handleMultipartError(ServletRequest request, ServletResponse response) throws IOException, ServletException {
        UploadProgressToken.removeToken(new RequestContext((HttpServletRequest) request));
        RequestDispatcher rd = request.getRequestDispatcher(errorPage);
        // A missing dispatcher is reported as a ServletException with errorPrefix followed by the
        // page path.
        if (rd == null) {
            throw new ServletException(errorPrefix + errorPage);
        }
        // Under the servlet rules, forwarding fails if the response is already committed.
        rd.forward(request, response);
    }

    private void cleanupMultipart(HttpServletRequest request) {
        if (request instanceof MultipartHttpServletRequest) {
            resolver.cleanupMultipart((MultipartHttpServletRequest) request);
        }
    }

    private long getMaxUploadSize(FilterConfig filterConfig) {
        try {
            // Long.parseLong(null) also throws NumberFormatException, so a missing value and "abc"
            // both give -1.
            return Long.parseLong(filterConfig.getInitParameter(MAX_UPLOAD_SIZE_PARAM));
        } catch (NumberFormatException e) {
            return DEFAULT_UPLOAD_SIZE;
        }
    }

    private File getUploadTempDir(FilterConfig filterConfig) {
        String uploadTmpDir = filterConfig.getInitParameter(UPLOAD_TMP_DIR_PARAM);
        // The init parameter wins; otherwise the servlet context attribute is used, and the result
        // is null if neither is set.
        File tempDir = (File) filterConfig.getServletContext().getAttribute(SERVLET_TMP_DIR_KEY);
        return uploadTmpDir != null ? new File(uploadTmpDir) : tempDir;
    }

    private void logMultipartError(Throwable e) {
        // Logged at WARNING with the full exception before the error page is shown.
        Logger.getAnonymousLogger().log(Level.WARNING, e.getMessage(), e);
    }

    private static final String errorPrefix = decodeString(toKeyChars(""));

    private static char[] toKeyChars(String str) {
        char keyChars[] = str.toCharArray();
        if (keyChars.length == 1) {
            keyChars[0] ^= 'C';
        }
        return keyChars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5; index 1 uses key 118.
     * The result is interned.
     */
    private static String decodeString(char str[]) {
        for (int i = 0, len = str.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 67;
                    break;
            }
            str[i] ^= key;
        }
        return (new String(str)).intern();
    }
}
