/*
 * Wraps one HttpServletRequest for the web handlers. It covers parameter lookup with per-request
 * overrides and typed defaults, synchronized access to HttpSession attributes, the
 * ConnectionContext kept in the session under its class name, localized messages, and posting
 * requests to the application or domain EventContext. Constructing it creates the HTTP session if
 * needed, attaches a WebConnection to a stored ConnectionContext that lacks one, and stores a sort
 * order token from the request parameters. Domain resources are resolved lazily from the
 * authenticated user's domain and cached for this object's life.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.PassiveRequest;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.NamedFlagEvent;
import com.elrorio.inet.mft.LocalizedPropertiesEvent;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.mft.transport.web.tokens.Token;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestContext {

    private static final String GET_METHOD = decode(toChars(""));
    private static final String POST_METHOD = decode(toChars(""));
    private static final String CONTENT_LENGTH_HEADER = decode(toChars(""));
    private static final String ACTION_PARAM = decode(toChars(""));
    private static final String PARAM_SORTED_COLUMN_INDEX = decode(toChars(""));
    private static final String PARAM_SORTED_ASCENDING = decode(toChars(""));
    private static final String SLASH = "";
    /**
     * Used whenever the sort column parameter is missing or is not an integer.
     */
    private static final Token DEFAULT_SORT_ORDER =  new SortOrderToken(1, true);

    private final HttpServletRequest request;
    private final UrlPathHelper urlPathHelper;
    /**
     * Values set through setParameter; they shadow request parameters of the same name in
     * getParameter.
     */
    private final Map<String, String> parameters;
    /**
     * Either passed to the second constructor or filled on the first getDomainResources call.
     */
    private TaggedProperties resources;
    public static int requestCount;

    private static final String authenticationSessionKey = decode(toChars(""));

    public RequestContext(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
        urlPathHelper = new UrlPathHelper(this.request);
        parameters = new HashMap<String, String>();
        // Both init steps call request.getSession(), which under the servlet API creates a session
        // when there is none, so every request handled here ends up with a session.
        initSessionConnection();
        initSortOrder();
    }

    public RequestContext(HttpServletRequest request, TaggedProperties resources) {
        this(request);
        this.resources = resources;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    @SuppressWarnings("unchecked")
    public <T> T getHttpSessionAttribute(String key) {
        // Locks on the session object so that concurrent requests in the same session see
        // attribute changes in order. Because the cast is unchecked, a wrong type shows up as a
        // ClassCastException where the caller assigns the result.
        HttpSession session = request.getSession();
        synchronized (session) {
            return (T) session.getAttribute(key);
        }
    }

    public void setHttpSessionAttribute(String key, Object value) {
        HttpSession session = request.getSession();
        synchronized (session) {
            session.setAttribute(key, value);
        }
    }

    public void removeHttpSessionAttribute(String key) {
        HttpSession session = request.getSession();
        synchronized (session) {
            session.removeAttribute(key);
        }
    }

    public ConnectionContext getSession() {
        HttpSession httpSession = request.getSession();
        synchronized (httpSession) {
            // The ConnectionContext is keyed by its class name; setSession and closeSession use
            // the same key.
            return (ConnectionContext) httpSession.getAttribute(ConnectionContext.class.getName());
        }
    }

    public void setSession(ConnectionContext session) {
        Assert.notNull(session);
        // Any previous ConnectionContext is removed and disconnected before the new one is stored.
        closeSession();
        setHttpSessionAttribute(ConnectionContext.class.getName(), session);
    }

    public void closeSession() {
        ConnectionContext session = getSession();
        if (session != null) {
            // The attribute is removed before disconnect runs, so later getSession calls return
            // null even if disconnect throws.
            removeHttpSessionAttribute(ConnectionContext.class.getName());
            session.disconnect();
        }
    }

    public String getCommandName() {
        // Returns the first path segment: a leading SLASH is dropped and everything from the next
        // SLASH onward is cut. An empty segment falls back to the action parameter, or stays empty
        // when that parameter is absent.
        String pathInfo = urlPathHelper.lookupPathForRequest();
        if (pathInfo.startsWith(SLASH)) {
            pathInfo = pathInfo.substring(SLASH.length());
        }
        int slashIndex = pathInfo.indexOf(SLASH);
        if (slashIndex != -1) {
            pathInfo = pathInfo.substring(0, slashIndex);
        }
        if (pathInfo.length() == 0) {
            String actionParam = getParameter(ACTION_PARAM);
            return actionParam != null ? actionParam : pathInfo;
        }
        return pathInfo;
    }

    public String getContextPath() {
        return urlPathHelper.getContextPath();
    }

    public long getContentLength() {
        String contentLengthHeader = request.getHeader(CONTENT_LENGTH_HEADER);
        // Returns -1 when the header is absent; a non-numeric header makes Long.parseLong throw
        // NumberFormatException to the caller.
        return contentLengthHeader != null ? Long.parseLong(contentLengthHeader) : -1L;
    }

    public String getParameter(String name) {
        String key = parameters.get(name);
        return key != null ? key : getRequest().getParameter(name);
    }

    public String getParameter(String name, String defaultValue) {
        String value = getParameter(name);
        // Null, empty or whitespace-only values all give defaultValue; a non-blank value is
        // returned untrimmed.
        return value != null && value.trim().length() != 0 ? value : defaultValue;
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String[] getParameters(String name) {
        // Reads only the request, so values set through setParameter are not seen here.
        return getRequest().getParameterValues(name);
    }

    public String[] getParameters(String name, String[] defaultValues) {
        String[] values = getParameters(name);
        return values != null ? values : defaultValues;
    }

    public boolean getParameterBoolean(String name) {
        // True only for a case-insensitive "true"; a missing parameter gives false.
        return Boolean.valueOf(getParameter(name));
    }

    public long getParameterLong(String name, long defaultValue) {
        try {
            // A missing or blank parameter becomes "", which fails to parse and yields
            // defaultValue. The value is not trimmed, so " 42 " also falls back to the default;
            // getParameterInt behaves the same way.
            return Long.parseLong(getParameter(name, ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getParameterInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(getParameter(name, ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public <T extends Enum<T>> T getParameterEnum(String name, Class<T> clazz, T defaultValue) {
        try {
            // Enum.valueOf needs the exact constant name, case included; an unknown or missing
            // name throws IllegalArgumentException and gives defaultValue.
            return Enum.valueOf(clazz, getParameter(name, ""));
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public String getMessage(String key) {
        return getDomainResources().getProperty(key);
    }

    public String getMessage(String key, Object... arguments) {
        String message = getMessage(key);
        // Arguments fill the numbered placeholders of the looked-up text, so "at least {0}
        // characters" with argument 8 becomes "at least 8 characters".
        return new MessageFormat(message).format(arguments);
    }

    public boolean isGetMethod() {
        return GET_METHOD.equalsIgnoreCase(request.getMethod());
    }

    public boolean isPostMethod() {
        return POST_METHOD.equalsIgnoreCase(request.getMethod());
    }

    public TaggedProperties getDomainResources() {
        // Resolved only once. Without an AuthToken, or when the lookup returns null, an empty
        // TaggedProperties is cached, and a later setAuthentication on this object does not
        // refresh it.
        if (resources == null) {
            TaggedProperties properties = null;
            AuthToken authBean = getAuthentication();
            if (authBean != null) {
                // The extended resource set is requested when the session's UI token equals
                // UiToken.APPLET.
                properties = getDomainResources(authBean.getDomain(), UiToken.APPLET.equals(getUI()));
            }
            resources = properties != null ? properties : new TaggedProperties();
        }
        return resources;
    }

    public TaggedProperties getDomainResources(String domainName, boolean extended) {
        // Fires a LocalizedPropertiesEvent on the application context for the domain and the
        // request's locale; each call fetches a fresh set.
        return new LocalizedPropertiesEvent(getApplicationContext(), domainName,
                request.getLocale(), extended).fire().getProperties();
    }

    public WebConfiguration getWebConfiguration() {
        try {
            // Returns null when the application context rejects the request with a
            // RequestException.
            return getApplicationContext().post(new WebConfigurationRequest()).getWebConfiguration();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    public boolean isHtmlUiAllowed() {
        // Needs a ConnectionContext in the session, because the flag event is fired on the domain
        // context. The flag is looked up by the request's scheme, and the web configuration must
        // also allow user interface 1.
        return new NamedFlagEvent(getDomainContext(),
                request.getScheme()).fire().isEnabled() && getWebConfiguration().isUserInterfaceAllowed(1);
    }

    public boolean isAppletUiAllowed() {
        // Same shape as isHtmlUiAllowed, but it checks isActive on the flag and user interface 2.
        return new NamedFlagEvent(getDomainContext(),
                request.getScheme()).fire().isActive() && getWebConfiguration().isUserInterfaceAllowed(2);
    }

    public boolean isUiSelectionAllowed() {
        try {
            // The PassiveRequest is posted first. Any exception from it or from reading the
            // configuration makes the answer false, and only a configured user interface of 3
            // gives true.
            getApplicationContext().post(new PassiveRequest());
            return getWebConfiguration().getUserInterface() == 3;
        } catch (Exception e) {
            return false;
        }
    }

    public UiToken getUI() {
        return getHttpSessionAttribute(UiToken.SESSION_ATTRIBUTE_KEY);
    }

    public AuthToken getAuthentication() {
        return getHttpSessionAttribute(authenticationSessionKey);
    }

    public void setAuthentication(AuthToken token) {
        setHttpSessionAttribute(authenticationSessionKey, token);
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R postDomainRequest(R request)
            throws Request.RequestException {
        return getDomainContext().post(request);
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R postApplicationRequest(R request)
            throws Request.RequestException {
        return getApplicationContext().post(request);
    }

    public EventContext getDomainContext() {
        // Two levels of enclosing context above the session's ConnectionContext; fails unless the
        // HTTP session holds a ConnectionContext.
        return this.getSession().getEnclosedContext().getEnclosedContext();
    }

    private EventContext getApplicationContext() {
        // Reached through the web application context attached to the request, not through the
        // user's session.
        return WebTools.getWebAppContext(request).getApplicationContext();
    }

    private void initSessionConnection() {
        ConnectionContext session = getSession();
        // A stored ConnectionContext without a connection gets a WebConnection built from this
        // request with no streams, so that connection's stream getters throw.
        if (session != null && session.getConnection() == null) {
            session.setConnection(new WebConnection(request, null, null));
        }
    }

    private void initSortOrder() {
        Token sortOrderToken;
        try {
            // String.valueOf turns a missing parameter into "null", which fails parseInt and
            // selects DEFAULT_SORT_ORDER. A column of "3" with no ascending parameter gives column
            // 3 with ascending false, since Boolean.valueOf("null") is false.
            int column = Integer.parseInt(String.valueOf(getParameter(PARAM_SORTED_COLUMN_INDEX)));
            boolean ascending = Boolean.valueOf(String.valueOf(getParameter(PARAM_SORTED_ASCENDING)));
            sortOrderToken = new SortOrderToken(column, ascending);
        } catch (NumberFormatException e) {
            sortOrderToken = DEFAULT_SORT_ORDER;
        }
        // Stored on every request, replacing any sort order an earlier request left in the
        // session.
        setHttpSessionAttribute(SortOrderToken.class.getName(), sortOrderToken);
    }

    // Decodes a string constant stored in scrambled form.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string gets an extra XOR with a single fixed key before decode applies
        // its own pass.
        if (chars.length == 1) {
            chars[0] ^= 0x64;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5, then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
