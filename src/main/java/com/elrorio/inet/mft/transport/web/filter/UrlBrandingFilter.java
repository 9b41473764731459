/*
 * Resolves a web theme for each request from the values ThemeRequestParser extracts and publishes
 * the theme and its logo path as request attributes, copying them into the session after the chain
 * runs for authenticated, non-forwarded requests. A theme already held on the request or in the
 * session is reused when its name matches the requested one; otherwise it is looked up through the
 * application event context by domain and theme name. When nothing resolves, stored branding is
 * cleared and a 404 is sent. Forwarded requests are always filtered.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.DomainRequest2;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.subsystems.ThemeRequestParser;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UrlBrandingFilter extends OncePerRequestFilter {

    /**
     * Attribute keys used alike on the request and on the session.
     */
    private static final String WEB_THEME_ATTRIBUTE = decodeString(toKeyChars(""));
    private static final String LOGO_URL_ATTRIBUTE = decodeString(toKeyChars(""));

    /**
     * Event context taken from the web application context in init; only findThemeNamed uses it.
     */
    private EventContext appContext;

    private static final String MISSING_CONTEXT_MESSAGE = decodeString(toKeyChars(""));

    /**
     * The request attribute wins over the session copy; getSession(false) means reading a theme
     * never creates a session, and null comes back when neither holds one.
     */
    public static WebTheme getTheme(HttpServletRequest request) {
        WebTheme theme = (WebTheme) request.getAttribute(WEB_THEME_ATTRIBUTE);
        if (theme == null) {
            HttpSession session = request.getSession(false);
            if (session != null) {
                theme = (WebTheme) session.getAttribute(WEB_THEME_ATTRIBUTE);
            }
        }
        return theme;
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext webContext = WebTools.getWebAppContext(filterConfig.getServletContext());
        if (webContext == null) {
            throw new ServletException(MISSING_CONTEXT_MESSAGE);
        }
        appContext = webContext.getApplicationContext();
    }

    public void destroy() {
        appContext = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        // Forwards are never skipped; for any other request the base class decides.
        return !WebTools.isForwardRequest(request) && super.isSkipFiltering(request);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain)
            throws IOException, ServletException {

        WebTheme theme = resolveTheme(request);
        if (theme != null) {

            // Request attributes are set before the chain so rendered pages can read them; the
            // session copy is made only after the chain returns, so authentication established
            // while handling the request counts.
            storeBranding(theme, request, false);
            chain.doFilter(request, response);
            if (isStoreBrandingInSession(request)) {
                storeBranding(theme, request, true);
            }

        } else {
            // Both request and session copies are removed before the 404, so a stale theme is not
            // reused on the next request.
            clearUrlBranding(request);
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    private boolean isStoreBrandingInSession(HttpServletRequest request) {
        return WebTools.isAuthenticated(request) && !WebTools.isForwardRequest(request);
    }

    private WebTheme resolveTheme(HttpServletRequest request) {

        // Example: the session holds theme "blue" and the request asks for "green"; names differ,
        // so "green" is looked up and old branding cleared. A failed lookup returns null and leads
        // to the 404.
        WebTheme theme = getTheme(request);
        ThemeRequestParser parser = new ThemeRequestParser();
        String themeName = parser.getThemeValue(request);

        if (!isSameTheme(theme, themeName)) {
            String domainName = parser.getThemeName(request);
            theme = findThemeNamed(domainName, themeName);
            clearUrlBranding(request);
        }
        return theme;
    }

    private boolean isSameTheme(WebTheme theme, String themeName) {
        // False when there is no cached theme or the requested name is null; otherwise a plain
        // name comparison.
        return theme != null && theme.getName().equals(themeName);
    }

    private void storeBranding(WebTheme theme, HttpServletRequest request, boolean inSession) {
        String logoUrl = getLogoUrl(theme, request);
        if (inSession) {
            // getSession(false) keeps this from creating a session; without one, the session write
            // is skipped.
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.setAttribute(WEB_THEME_ATTRIBUTE, theme);
                session.setAttribute(LOGO_URL_ATTRIBUTE, logoUrl);
            }
        } else {
            request.setAttribute(WEB_THEME_ATTRIBUTE, theme);
            request.setAttribute(LOGO_URL_ATTRIBUTE, logoUrl);
        }
    }

    private void clearUrlBranding(HttpServletRequest request) {
        // Writing null values removes the attributes, since the Servlet API treats setAttribute
        // with null like removeAttribute.
        storeBranding(null, request, false);
        storeBranding(null, request, true);
    }

    /**
     * Built from the request's domain name and the theme's name through formatThemePath; a null
     * theme gives a null logo path.
     */
    private String getLogoUrl(WebTheme theme, HttpServletRequest request) {
        String logoUrl = null;
        if (theme != null) {
            ThemeRequestParser parser = new ThemeRequestParser();
            String domainName = parser.getThemeName(request);
            logoUrl = ThemeRequestParser.formatThemePath(domainName, theme.getName());
        }
        return logoUrl;
    }

    /**
     * Looks up the domain, then the named theme within it; a null domain or theme name, or a
     * RequestException from either step, gives null.
     */
    private WebTheme findThemeNamed(String domainName, String themeName) {
        WebTheme result = null;
        if (domainName != null && themeName != null) {
            try {
                result = appContext.post(new DomainRequest2(domainName)).getDomain()
                        .post(new WebThemeRequest(themeName)).getTheme();
            } catch (Request.RequestException e) {
                // ignore: result is null already
            }
        }
        return result;
    }

    /**
     * Flips the single character of one-character input; other input is returned unchanged as a
     * new array.
     */
    private static char[] toKeyChars(String s) {
        char[] ret = s.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= 0x5a;
        }
        return ret;
    }

    /**
     * XORs each character in place with a key cycling every five positions and returns the
     * interned string.
     */
    private static String decodeString(char[] b) {
        for (int i = 0, size = b.length; i < size; i++) {
            b[i] ^= (char) (i % 5 != 0 ? ( i % 5 != 1 ? ( i % 5 != 2 ? ( i % 5 != 3 ? 90 : 88 ) : 126 ) : 64 ) : 83);
        }
        return new String(b).intern();
    }
}
