/*
 * Serves requests that arrive under a branded theme path, and picks one of three responses for
 * each. A request that ThemeRequestParser matches to the request's theme gets that theme's logo as
 * an image. A request whose originating URI equals the theme's login URI is forwarded to the login
 * service path read in init, with the request URL attached. Anything else is redirected to that
 * login URI. The theme is looked up per request through UrlBrandingFilter.getTheme, and init must
 * run before doService because it sets loginServiceUri.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.subsystems.ThemeRequestParser;
import com.elrorio.inet.mft.transport.web.filter.UrlBrandingFilter;
import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.ImageView;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.URI;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UrlBrandingFileServlet extends AbstractServlet {

    private static final String LOGIN_URI_CONTEXT_PARAM = xorDecode(toXorChars(""));
    private static final String LOGIN_URI = xorDecode(toXorChars(""));
    /**
     * Set in init only after a dispatcher was found for it, and cleared in destroy.
     */
    private String loginServiceUri;

    // region AbstractServlet overriding methods

    @Override
    public void init(ServletConfig config) throws ServletException {
        ServletContext context = config.getServletContext();
        String contextParamValue = context.getInitParameter(LOGIN_URI_CONTEXT_PARAM);
        // A null dispatcher means the container has nothing at the configured path, and the
        // assertion below then stops init before the path is stored.
        RequestDispatcher dispatcher = context.getRequestDispatcher(contextParamValue);

        Assert.notNull(dispatcher, String.format(decodedStrings[1], contextParamValue));
        loginServiceUri = contextParamValue;
    }

    @Override
    public void destroy() {
        loginServiceUri = null;
    }

    @Override
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        View view;

        // The logo check comes first, so a logo path is never taken for a login action; any other
        // path falls through to a redirect to the login URI.
        if (isLogoRequest(request)) {
            view = createLogoView(request);
            view.render(request, response);
        } else if (isLoginActionRequest(request)) {
            view = createLoginServiceView(request);
            view.render(request, response);
        } else {
            view = new RedirectView(getLoginUri(request));
            view.render(request, response);
        }
    }

    // endregion

    // region Logic

    private View createLogoView(HttpServletRequest request) throws IOException {
        WebTheme theme = getTheme(request);
        return new ImageView(theme.getLogo());
    }

    private View createLoginServiceView(HttpServletRequest request) {
        View view = new InternalResourceView(loginServiceUri);
        // The model entry carries the full request URL, including scheme and host, to the
        // forwarded login service.
        view.addObject(decodedStrings[0], request.getRequestURL());

        return view;
    }

    private boolean isLogoRequest(HttpServletRequest request) {
        return new ThemeRequestParser().matchesTheme(getTheme(request), request);
    }

    private boolean isLoginActionRequest(HttpServletRequest request) {
        String originatingRequestUri = new UrlPathHelper(request).getOriginatingRequestUri();
        // The comparison ignores case, so a login path that differs only in letter case still
        // counts as a login action.
        return originatingRequestUri.equalsIgnoreCase(getLoginUri(request));
    }

    private WebTheme getTheme(HttpServletRequest request) {
        return UrlBrandingFilter.getTheme(request);
    }

    private String getLoginUri(HttpServletRequest request) {
        ThemeRequestParser parser = new ThemeRequestParser();
        String path = parser.encodeThemePath(
                parser.getThemeName(request), getTheme(request));

        // normalize resolves "." and ".." segments in the joined string, so it can be compared as
        // a plain string in isLoginActionRequest.
        return URI.create(path + LOGIN_URI).normalize().toString();
    }

    // endregion

    // region Utils

    private static char[] toXorChars(String s) {
        char[] payload = s.toCharArray();
        // Only a one-character input has its character changed before xorDecode; longer input
        // passes through unchanged.
        if (payload.length == 1)
            payload[0] ^= '\u001c';

        return payload;
    }

    /**
     * Index 0 is the model key used by createLoginServiceView, and index 1 is the format for the
     * init failure message.
     */
    private static final String[] decodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    // Decodes an obfuscated string constant with a repeating XOR key
    private static String xorDecode(char[] payload) {
        final char[] XOR_KEY = {0x0b, 0x3e, 0x26, 0x7e, 0x1c};
        int keyIndex;

        for(int i = 0, l = payload.length; i < l; i++) {
            // The key repeats every five characters, so position 7 uses key index 2; the array is
            // changed in place, then its string is interned.
            keyIndex = i % XOR_KEY.length;
            payload[i] = (char) (payload[i] ^ XOR_KEY[keyIndex]);
        }

        return new String(payload).intern();
    }

    // endregion
}
