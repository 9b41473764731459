/*
 * Base for controllers that take an EventContext from the web application context during init.
 * Each request is served by applying cache headers and then rendering the View that handleRequest
 * returns. cacheSeconds selects the caching: a positive value calls cacheForSeconds, zero calls
 * preventCaching, and the default of -1 writes no caching headers. The Expires and Cache-Control
 * parts can each be switched off through their setters. init must complete before requests arrive,
 * since handlers reach the context through getApplicationContext.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All the errors during the web MVC processing strategy are treated as unrecoverable.
 *
 * <li> Error processing is performed via this base class (See {@link AbstractServlet})
 * <li> Error is thrown to the client as {@link javax.servlet.ServletException}.
 */
public abstract class AbstractController extends AbstractServlet implements Controller {

    private static final String HEADER_PRAGMA = decodeXor(toXorChars(""));

    private static final String METHOD_POST = decodeXor(toXorChars(""));

    private static final String HEADER_CACHE_CONTROL = decodeXor(toXorChars(""));

    private static final String HEADER_EXPIRES = decodeXor(toXorChars(""));

    private static final String METHOD_GET = decodeXor(toXorChars(""));

    private static final String[] headerValues = {
            decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
    };
    /**
     * Set in init and cleared in destroy, so it is null before init and after destroy.
     */
    private EventContext applicationContext;
    private boolean useExpiresHeader;
    private boolean useCacheControlHeader;
    private int cacheSeconds;
    public static int skipFlag = 0;

    protected AbstractController() {
        this(Logger.getLogger(AbstractController.class.getName()));
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // If the web app context yields no application context, init throws ServletException, and
        // the container does not put the servlet into service.
        applicationContext = WebTools.getWebAppContext(config.getServletContext()).getApplicationContext();
        if (applicationContext == null) {
            throw new ServletException(headerValues[4]);
        }
    }

    @Override
    public void destroy() {
        applicationContext = null;
        super.destroy();
    }

    /**
     * Both header kinds are enabled, and cacheSeconds starts at -1, so applyCacheSeconds writes
     * nothing until a subclass or caller sets another value; AbstractFormController sets 0.
     */
    protected AbstractController(Logger logger) {
        super(logger);
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);
        setCacheSeconds(-1);
    }


    public boolean isUseExpiresHeader() {
        return useExpiresHeader;
    }

    public void setUseExpiresHeader(boolean useExpiresHeader) {
        this.useExpiresHeader = useExpiresHeader;
    }

    public boolean isUseCacheControlHeader() {
        return useCacheControlHeader;
    }

    public void setUseCacheControlHeader(boolean useCacheControlHeader) {
        this.useCacheControlHeader = useCacheControlHeader;
    }

    /**
     * Specifies how long content caching should be allowed.
     */
    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    protected EventContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Cache headers are written before handleRequest runs, so a handler that resets the response
     * discards them, as DomainImageController does on its 304 path.
     */
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        applyCacheSeconds(response, cacheSeconds);
        handleRequest(request, response).render(request, response);
    }

    /**
     * For example, 60 sets headers for 60 seconds, 0 sends the prevent-caching headers, and -1 or
     * any other negative value leaves the response untouched.
     */
    protected final void applyCacheSeconds(HttpServletResponse response, int cacheSeconds) {
        if (cacheSeconds > 0) {
            cacheForSeconds(response, cacheSeconds);
            if (skipFlag == 0) return;
        }
        if (cacheSeconds == 0) {
            preventCaching(response);
        }
    }

    protected boolean isGetMethod(HttpServletRequest request) {
        return METHOD_GET.equals(request.getMethod());
    }

    protected boolean isPostMethod(HttpServletRequest request) {
        return METHOD_POST.equals(request.getMethod());
    }

    private void cacheForSeconds(HttpServletResponse response, int seconds) {
        if (isUseExpiresHeader()) {
            // Expires is the current time plus the seconds as milliseconds; the long multiplier
            // avoids int overflow, so 3600 adds 3,600,000 ms.
            response.setDateHeader(HEADER_EXPIRES, System.currentTimeMillis() + seconds * 1000L);
        }
        if (isUseCacheControlHeader()) {
            // The Cache-Control value is the prefix in headerValues[0] followed by the seconds
            // count, for example that prefix plus "60".
            response.setHeader(HEADER_CACHE_CONTROL, headerValues[0] + seconds);
        }
    }

    private void preventCaching(HttpServletResponse response) {
        response.setHeader(HEADER_PRAGMA, headerValues[1]);
        if (isUseExpiresHeader()) {
            // A date one millisecond after the epoch is always in the past.
            response.setDateHeader(HEADER_EXPIRES, 1L);
        }
        if (isUseCacheControlHeader()) {
            // setHeader first replaces any earlier Cache-Control value, then addHeader appends a
            // second value instead of overwriting the first.
            response.setHeader(HEADER_CACHE_CONTROL, headerValues[3]);
            response.addHeader(HEADER_CACHE_CONTROL, headerValues[2]);
        }
    }

    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 102);
        }
        return arr;
    }

    /**
     * Same in-place XOR over an index-cycled key as in AbstractServlet, but with different keys;
     * results are interned.
     */
    private static String decodeXor(char[] arr) {
        for (int i = 0; (arr.length) > i; ++i) {
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 6 : i % 5 == 1 ? 34 : i % 5 == 2 ? 60 : i % 5 == 3 ? 14 : 102));
        }
        return new String(arr).intern();
    }
}
