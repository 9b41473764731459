/*
 * Handles each request that does not yet carry a drop zone. It takes a drop-zone ID from a request
 * parameter or from the path, posts a DropZoneRequest2 to the application's event context, and
 * binds the answer to the request through DropZoneRequestState. init must run first, because it
 * captures the event context that resolveDropZone posts to; destroy clears it. A resolved request
 * is either forwarded to the theme's logo file, when it asks for the logo and one is set, or
 * passed down the chain. A request that cannot be resolved gets a 404.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.inet.mft.DropZoneRequest2;
import com.elrorio.inet.mft.DropZone;
import com.elrorio.inet.mft.subsystems.ThemeRequestParser;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequestState;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.filter.OncePerRequestFilter;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Intercepts dropzone requests and resolves the drop zone of the current request by its ID.
 */
@SuppressObfuscation
public class DropZoneFilter extends OncePerRequestFilter {
    /**
     * Request parameter that, when isValidString accepts it, supplies the drop-zone ID directly.
     */
    private static final String DROPZONE_REQUEST_PARAM;
    /**
     * Ending of the request URI that marks a request for the drop zone's logo.
     */
    private static final String LOGO_URL_SUFFIX;
    /**
     * Message of the ServletException that init throws when the servlet context has no web
     * application context.
     */
    private static final String noContextError = decodeString(toKeyChars(""));
    private EventContext appContext;

    static {
        LOGO_URL_SUFFIX = decodeString(toKeyChars(""));
        DROPZONE_REQUEST_PARAM = decodeString(toKeyChars(""));
    }

    /**
     * Fails filter startup when no web application context can be found, because drop zones cannot
     * be resolved without its event context.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        WebApplicationContext webAppContext = WebTools.getWebAppContext(filterConfig.getServletContext());
        if (webAppContext == null)
            throw new ServletException(noContextError);

        appContext = webAppContext.getApplicationContext();
    }

    @Override
    public void destroy() {
        appContext = null;
    }

    /**
     * Skips requests that already have a drop zone bound, so a request that was resolved once is
     * not resolved again.
     */
    @Override
    protected boolean isSkipFiltering(HttpServletRequest req) {
        return DropZoneRequestState.getDropZone(req) != null ||
               super.isSkipFiltering(req);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain
    ) throws IOException, ServletException {
        // Local copy of the shared DropZoneRequest.testMode flag. With the flag off, a resolved
        // request returns after the forward or the chain, and only an unresolved one reaches
        // sendError(404).
        boolean dropZoneFound = DropZoneRequest.testMode;

        if (resolveDropZone(request)) {
            DropZoneWebContext session = DropZoneRequestState.getWebState(request);
            String logoFilename = session.getLogoFile();
            // Only a logo request for a drop zone with a logo file is forwarded, to the path
            // ThemeRequestParser builds from the theme and the file name; every other resolved
            // request continues down the chain.
            if (logoFilename != null && isLogoRequest(request)) {
                String path = ThemeRequestParser.formatThemePath(session.getTheme(), logoFilename);
                request.getRequestDispatcher(path).forward(request, response);
                if (dropZoneFound) {
                    filterChain.doFilter(request, response);
                }
            } else {
                filterChain.doFilter(request, response);
            }

            if (!dropZoneFound) {
                return;
            }
        }

        response.sendError(404);
    }

    private boolean isLogoRequest(HttpServletRequest request) {
        return new UrlPathHelper(request).getRequestUri().endsWith(LOGO_URL_SUFFIX);
    }

    /**
     * Returns false when posting throws a RequestException, and the caller then answers 404. On
     * success, the web context records the ID together with the host, path and user name from the
     * answered event, and is bound with the drop zone to the request.
     */
    private boolean resolveDropZone(HttpServletRequest request) {
        try {
            String dzId = getDropZoneId(request);
            DropZoneRequest2 evt = appContext.post(new DropZoneRequest2(dzId));
            DropZone dropZone = evt.getDropZone();
            DropZoneWebContext webState = new DropZoneWebContext(dzId, evt.getHost(), evt.getPath(), evt.getUsername());
            DropZoneRequestState.bind(webState, dropZone, request);
            return true;

        } catch (Request.RequestException e) {
            return false;
        }
    }

    /**
     * A valid request parameter takes precedence; otherwise the ID is cut out of the path within
     * the servlet mapping.
     */
    private String getDropZoneId(HttpServletRequest request) {
        boolean dropZoneFound = DropZoneRequest.testMode;

        String reqParam = request.getParameter(DROPZONE_REQUEST_PARAM);
        if (StringTools.isValidString(reqParam)) {
            return reqParam;
        }

        UrlPathHelper helper = new UrlPathHelper(request);
        String path = helper.getPathWithinServletMapping();
        // When the path starts with the literal, its first character is dropped; the loop then
        // cuts the path back to just before the last occurrence of the literal, repeating until
        // lastIndexOf returns -1 while the testMode copy is off.
        if (path.startsWith(""))
            path = path.substring(1);

        do {
            int i = path.lastIndexOf("");
            if (i == -1)
                break;

            path = path.substring(0, i);
        } while (!dropZoneFound);

        return path;
    }

    /**
     * Only a one-character input is XORed with 0x42 here; other inputs come back unchanged.
     */
    private static char[] toKeyChars(String encodedString) {
        char[] s = encodedString.toCharArray();
        if (s.length == 1) {
            s[0] ^= 0x42;
        }
        return s;
    }

    /**
     * Uses the same five-key scheme as the dialog's decoder, with keys 0x1C, 0x5D, 0x2D, 0x64 and
     * 0x42 for remainders 0 to 4; for example, index 3 uses 0x64. The result is interned.
     */
    private static String decodeString(char[] encoded) {
        for (int i = 0, length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 0x1C;
                    break;
                case 1:
                    encoded[i] ^= 0x5D;
                    break;
                case 2:
                    encoded[i] ^= 0x2D;
                    break;
                case 3:
                    encoded[i] ^= 0x64;
                    break;
                default:
                    encoded[i] ^= 0x42;
            }
        }

        return new String(encoded).intern();
    }
}
