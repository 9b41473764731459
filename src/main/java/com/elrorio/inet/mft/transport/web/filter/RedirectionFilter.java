/*
 * Redirects plain HTTP requests to the matching HTTPS address when the current web configuration
 * enables HTTPS and asks for HTTP redirection, and passes every other request down the chain. init
 * finds the application event context through the servlet context and builds an inner helper. The
 * helper fetches the web configuration once, then subscribes to configuration-change events so
 * later requests see new settings without a restart. For each request the filter asks the helper
 * whether to redirect and, if so, for a target built from the configured HTTPS host and port plus
 * the request's path and query. init must succeed before requests or destroy arrive, since both
 * use the helper it creates.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.events.WebServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.NetTools;

import java.io.IOException;
import java.net.URI;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter which redirects HTTP request to the corresponding HTTPS URL
 * according to current SSL redirection settings.
 */
public class RedirectionFilter extends OncePerRequestFilter {

    /**
     * Helper that holds the event subscription and the latest configuration; created in init and
     * released in destroy.
     */
    private Http2Https redirection;
    private static final String MISSING_CONTEXT_MESSAGE = decodeString(toKeyChars(""));

    /**
     * Fails with a ServletException when no web application context is registered for this servlet
     * context; any exception from building the helper, such as the configuration request failing,
     * is wrapped the same way so the container treats the filter as unavailable.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext webContext = WebTools.getWebAppContext(filterConfig.getServletContext());
        if (webContext == null) {
            throw new ServletException(MISSING_CONTEXT_MESSAGE);
        }
        EventContext appContext = webContext.getApplicationContext();
        try {
            redirection = new Http2Https(appContext);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    public void destroy() {
        // Detaches the helper from configuration events so the event context stops calling into a
        // retired filter.
        redirection.destroy();
        redirection = null;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain)
            throws IOException, ServletException {

        // When redirecting, the chain is not invoked, so no later filter or servlet sees the
        // request; encodeRedirectURL lets the container add a session id to the URL if cookies are
        // not in use.
        if (redirection.shouldRedirect(request)) {
            response.sendRedirect(response.encodeRedirectURL(redirection.getRedirectionUrl(request)));
        } else {
            chain.doFilter(request, response);
        }
    }

    /**
     * Keeps the web configuration as last seen: the constructor loads it, handle replaces it on
     * each change event, and request threads read it in shouldRedirect and getRedirectionUrl.
     */
    private class Http2Https implements WebServiceConfigurationChangedEvent.Handler {

        private EventContext appContext;
        private WebConfiguration configuration;

        /**
         * The configuration is fetched before attaching, so the helper has settings from the
         * start; appContext is stored before attach so destroy can detach later.
         */
        private Http2Https(EventContext appContext) throws Exception {
            configuration = appContext.post(new WebConfigurationRequest()).getWebConfiguration();
            this.appContext = appContext;
            this.appContext.attach(this, WebServiceConfigurationChangedEvent.class);
        }

        public void handle(WebServiceConfigurationChangedEvent event, EventContext ctx) {
            // Replaces the whole configuration object; a null configuration from the event makes
            // shouldRedirect return false until a later event arrives.
            this.configuration = event.getConfiguration();
        }

        public void destroy() {
            if (appContext != null) {
                appContext.detach(this, WebServiceConfigurationChangedEvent.class);
            }
        }

        public boolean shouldRedirect(final HttpServletRequest request) {
            // Every condition must hold: a non-secure request, a configuration, HTTPS enabled and
            // redirection requested; a request that already arrived over HTTPS is never
            // redirected, which prevents a redirect loop.
            return !request.isSecure() && configuration != null &&
                configuration.getHttpsEnabled() && configuration.getRedirectHttp();
        }

        public String getRedirectionUrl(final HttpServletRequest request) {
            URI connectionSchemePrefix;
            // Only reached after shouldRedirect returned true, so configuration is non-null here.
            final String httpsAddress = configuration.getHttpsAddress();
            final int httpsPort = configuration.getHttpsPort();
            final String serverName = request.getServerName();

            String targetHost = httpsAddress;
            // The configured HTTPS host gives way to the host name the client used when it equals
            // either of the first two constants, or when it is a different string that
            // NetTools.sameHost reports as the same host; the client then stays on the name it
            // already reached.
            if (targetHost.equals(httpsConstants[0]) || targetHost.equals(httpsConstants[1]) || (!targetHost.equals(serverName) && NetTools.sameHost(targetHost, serverName))) {
                targetHost = serverName;
            }

            final String queryString = request.getQueryString();
            // Collapses leading slashes to one, so "//files/a" becomes "/files/a"; otherwise
            // resolve would read "//files" as a host. The query string, if any, follows the path.
            // URI.create throws IllegalArgumentException on characters not legal in a URI.
            URI requestUri = URI.create(request.getRequestURI().replaceFirst("^/+", "/") + (queryString == null ? "" : "" + queryString));
            // The base URI comes from the format constant with the scheme constant, target host
            // and HTTPS port; resolving the absolute path against it keeps the base's scheme, host
            // and port and takes the path and query from the request.
            connectionSchemePrefix = URI.create(String.format(httpsConstants[3], httpsConstants[2], targetHost, httpsPort));
            return connectionSchemePrefix.resolve(requestUri).toString();
        }

        /**
         * Filled once at class initialisation: entries 0 and 1 are compared with the configured
         * address, entries 2 and 3 feed the format call.
         */
        private static final String[] httpsConstants;

        static {
            httpsConstants = new String[] {
                decodeString(toCharKey("")),
                decodeString(toCharKey("")),
                decodeString(toCharKey("")),
                decodeString(toCharKey("")),
            };
        }

        /**
         * Applies the single-character XOR only to one-character input; longer strings come back
         * unchanged as a new array for decodeString to rewrite.
         */
        private static char[] toCharKey(String s) {
            char[] ret = s.toCharArray();
            if (ret.length == 1) {
                ret[0] ^= 0x25;
            }
            return ret;
        }

        private static String decodeString(char[] b) {
            // XORs each character in place with a key that cycles every five positions by index,
            // then interns the result so equal strings share one instance.
            for (int i = 0, size = b.length; i < size; i++) {
                b[i] ^= (char) (i % 5 != 0 ? ( i % 5 != 1 ? ( i % 5 != 2 ? ( i % 5 != 3 ? 37 : 72 ) : 119 ) : 26 ) : 14);
            }
            return new String(b).intern();
        }
    }

    /**
     * Same one-character adjustment as the inner class, with this class's own key.
     */
    private static char[] toKeyChars(String s) {
        char[] ret = s.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 0x6d;
        }
        return ret;
    }

    /**
     * Same position-cycled XOR as the inner class with a different key set, used for the outer
     * class's constant.
     */
    private static String decodeString(char[] b) {
        for (int i = 0, size = b.length; i < size; i++) {
            b[i] ^= (char) (i % 5 != 0 ? ( i % 5 != 1 ? ( i % 5 != 2 ? ( i % 5 != 3 ? 109 : 29 ) : 71 ) : 60 ) : 2);
        }
        return new String(b).intern();
    }
}
