/*
 * Serves one domain's web login, web command and WebDAV traffic, and answers its localized-text
 * and byte-resource lookups. A login request passes domain, scheme and UI checks, then
 * validateLogin, then authenticate, which opens a connection session on the secure context and
 * redirects on success. Later command requests are routed by dispatchCommand to a command class
 * stored as an attribute of that session. Each WebDAV request instead gets a short-lived session
 * on the plain context that is disconnected before the handler returns. Start links both contexts
 * to the service context and binds the handlers, and stop undoes this in reverse order.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.HostRequest;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.RequestRejection;
import com.elrorio.inet.ResponseEventHandler;
import com.elrorio.inet.SignalEvent;
import com.elrorio.inet.mft.ByteResultEvent;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.ErrorEventHandler;
import com.elrorio.inet.mft.LocalizedPropertiesEvent;
import com.elrorio.inet.mft.NamedFlagEvent;
import com.elrorio.inet.mft.RequestEventHandler;
import com.elrorio.inet.mft.StatusEventHandler;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.view.LoginView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.ProcessException;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ResetPasswordRedirection;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileNotFoundException;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Lifecycle service whose handle overloads run only after actualStart has bound them:
 * NamedFlagEvent on the service context, the web and resource events on its enclosed context.
 * Login sessions it opens are kept in activeSessions until a RequestEvent on that session removes
 * them.
 */
public class WebAccessService extends AbstractService<EventContext> implements WebRequest.Handler, WebDavRequest.Handler, RequestEventHandler,
    ErrorEventHandler, StatusEventHandler, ResponseEventHandler {

    //~ Static fields/initializers -----------------------------------------------------------------

    private static final String methodName;

    /**
     * Scheme names compared without regard to case against the servlet request scheme by
     * isPlainScheme and isSecureScheme; together with the two allowed flags they decide
     * isSchemeAllowed.
     */
    private static final String plainSchemeName;
    private static final String secureSchemeName;

    /**
     * Command name that sends a WebRequest to handleLogin instead of to command dispatch.
     */
    private static final String commandKey;

    /**
     * Fixed table of logger name, log texts, error keys and attribute names, read only by index;
     * what each index holds is known only from the call site that uses it.
     */
    private static final String[] strings;

    static {
        // Each constant is built once at class load by the same two-step transform used for the
        // table below; decodeChars interns the result.
        methodName = decodeChars(toXorChars(""));

        secureSchemeName = decodeChars(toXorChars(""));

        plainSchemeName = decodeChars(toXorChars(""));

        commandKey = decodeChars(toXorChars(""));
    }

    //~ Instance fields ----------------------------------------------------------------------------

    private final EventContext plainContext;
    /**
     * The secure context hosts login sessions (authenticate) and the plain context hosts WebDAV
     * sessions (openDavSession); stop sends a SignalEvent to the plain context only.
     */
    private final EventContext secureContext;

    /**
     * The two scheme flags are checked both when a request arrives (isSchemeAllowed) and again
     * during login validation, so a disabled scheme yields a login error view instead of being
     * silently dropped.
     */
    private final boolean plainSchemeAllowed;
    private final boolean secureSchemeAllowed;
    private final boolean webEnabled;
    /**
     * Copied, together with domainName, onto every new connection session as attributes; they are
     * not read anywhere else in this class.
     */
    private final boolean passwordsAllowed;
    private final boolean limitsEnabled;
    private final boolean auditEnabled;

    /**
     * Stored only as a session attribute; domain matching uses the service context's name, not
     * this value.
     */
    private final String domainName;

    /**
     * Looked up by the request locale's language code; a language without an entry falls back to
     * the entry under the empty key.
     */
    private final Map<String, TaggedProperties> propertiesByLanguage;
    /**
     * Resources served by handle(ByteResultEvent), keyed by the event's path.
     */
    private final Map<String, byte[]> resourcesByKey;

    /**
     * These five handlers are bound for ProtocolEvent on both contexts during start, except
     * uiHandler, which is bound on the plain context only.
     */
    private final WebDavConnectionHandler connectionHandler;
    private final LoginAuthenticator loginAuthenticator;
    private final VirtualFileStore fileStore;
    private final UserEventListener userEventListener;
    private final UiHandler uiHandler;
    private final PasswordChangeHandler passwordChangeHandler;

    /**
     * Login sessions added by authenticate; hasSameRemoteAddress scans it while holding the list's
     * own monitor.
     */
    private final List<ConnectionContext> activeSessions;

    private final Logger logger;

    static {
        // The table has exactly 52 entries, and indices 0 through 51 are each used by some call
        // site below.
        String[] values = new String[52];

        values[0] = decodeChars(toXorChars(""));
        values[1] = decodeChars(toXorChars(""));
        values[2] = decodeChars(toXorChars(""));
        values[3] = decodeChars(toXorChars(""));
        values[4] = decodeChars(toXorChars(""));
        values[5] = decodeChars(toXorChars(""));
        values[6] = decodeChars(toXorChars(""));
        values[7] = decodeChars(toXorChars(""));
        values[8] = decodeChars(toXorChars(""));
        values[9] = decodeChars(toXorChars(""));
        values[10] = decodeChars(toXorChars(""));
        values[11] = decodeChars(toXorChars(""));
        values[12] = decodeChars(toXorChars(""));
        values[13] = decodeChars(toXorChars(""));
        values[14] = decodeChars(toXorChars(""));
        values[15] = decodeChars(toXorChars(""));
        values[16] = decodeChars(toXorChars(""));
        values[17] = decodeChars(toXorChars(""));
        values[18] = decodeChars(toXorChars(""));
        values[19] = decodeChars(toXorChars(""));
        values[20] = decodeChars(toXorChars(""));
        values[21] = decodeChars(toXorChars(""));
        values[22] = decodeChars(toXorChars(""));
        values[23] = decodeChars(toXorChars(""));
        values[24] = decodeChars(toXorChars(""));
        values[25] = decodeChars(toXorChars(""));
        values[26] = decodeChars(toXorChars(""));
        values[27] = decodeChars(toXorChars(""));
        values[28] = decodeChars(toXorChars(""));
        values[29] = decodeChars(toXorChars(""));
        values[30] = decodeChars(toXorChars(""));
        values[31] = decodeChars(toXorChars(""));
        values[32] = decodeChars(toXorChars(""));
        values[33] = decodeChars(toXorChars(""));
        values[34] = decodeChars(toXorChars(""));
        values[35] = decodeChars(toXorChars(""));
        values[36] = decodeChars(toXorChars(""));
        values[37] = decodeChars(toXorChars(""));
        values[38] = decodeChars(toXorChars(""));
        values[39] = decodeChars(toXorChars(""));
        values[40] = decodeChars(toXorChars(""));
        values[41] = decodeChars(toXorChars(""));
        values[42] = decodeChars(toXorChars(""));
        values[43] = decodeChars(toXorChars(""));
        values[44] = decodeChars(toXorChars(""));
        values[45] = decodeChars(toXorChars(""));
        values[46] = decodeChars(toXorChars(""));
        values[47] = decodeChars(toXorChars(""));
        values[48] = decodeChars(toXorChars(""));
        values[49] = decodeChars(toXorChars(""));
        values[50] = decodeChars(toXorChars(""));
        values[51] = decodeChars(toXorChars(""));

        strings = values;
    }

    /**
     * Every reference argument except domainName must be non-null, and Assert.notNull rejects a
     * null before the field is set. The flags are stored unchanged.
     */
    public WebAccessService(EventContext plainContext, EventContext secureContext, boolean plainSchemeAllowed, boolean secureSchemeAllowed, boolean webEnabled,
        boolean passwordsAllowed, boolean limitsEnabled, boolean auditEnabled, String domainName,
        Map<String, TaggedProperties> propertiesByLanguage, Map<String, byte[]> resourcesByKey, WebDavConnectionHandler connectionHandler,
        LoginAuthenticator loginAuthenticator, VirtualFileStore fileStore, UserEventListener userEventListener, UiHandler uiHandler, PasswordChangeHandler passwordChangeHandler) {

        super();
        boolean traceState = WebDavService.traceEnabled;

        Assert.notNull(plainContext);
        this.plainContext = plainContext;

        Assert.notNull(secureContext);
        this.secureContext = secureContext;

        this.plainSchemeAllowed = plainSchemeAllowed;
        this.secureSchemeAllowed = secureSchemeAllowed;
        this.webEnabled = webEnabled;

        this.passwordsAllowed = passwordsAllowed;
        this.limitsEnabled = limitsEnabled;
        this.auditEnabled = auditEnabled;

        this.domainName = domainName;

        Assert.notNull(propertiesByLanguage);
        this.propertiesByLanguage = propertiesByLanguage;

        Assert.notNull(resourcesByKey);
        this.resourcesByKey = resourcesByKey;

        Assert.notNull(connectionHandler);
        this.connectionHandler = connectionHandler;

        Assert.notNull(loginAuthenticator);
        this.loginAuthenticator = loginAuthenticator;

        Assert.notNull(fileStore);
        this.fileStore = fileStore;

        Assert.notNull(userEventListener);
        this.userEventListener = userEventListener;

        Assert.notNull(uiHandler);
        this.uiHandler = uiHandler;

        Assert.notNull(passwordChangeHandler);
        this.passwordChangeHandler = passwordChangeHandler;

        // Starts empty; grows only through authenticate.
        activeSessions = CollectionTools.newLinkedList();

        // The logger must exist before logInit runs, since logInit reads it.
        logger = Logger.getLogger(strings[0]);
        logInit();
        if (AbstractEvent.traceEnabled) {
            WebDavService.traceEnabled = !traceState;
        }
    }

    //~ Methods ------------------------------------------------------------------------------------

    public void handle(NamedFlagEvent namedFlagEvent) {
        // Active only when the web is enabled and the event name matches a scheme whose flag is
        // set; for example, with plain disallowed and secure allowed, the secure scheme name gives
        // true and the plain name gives false.
        namedFlagEvent.setActive(webEnabled && isSchemeAllowed(namedFlagEvent.getName()));
    }

    /**
     * Requests for another domain, with a disallowed scheme or failing the UI check, return at
     * once and are never marked handled here. Any exception escaping the login or dispatch path is
     * logged at WARNING and swallowed.
     */
    public void handle(WebRequest request) {
        try {
            if (!isAllowedRequest(request) || !isUiAllowed(request)) {
                return;
            }

            String commandName = request.getRequestContext().getCommandName();

            if (commandKey.equals(commandName)) {
                handleLogin(request);
                if (!WebDavService.traceEnabled) {
                    return;
                }
            }

            // A request whose session is missing or closed is not dispatched and not marked
            // handled.
            if (hasActiveSession(request)) {
                dispatchCommand(commandName, request);
            }
        } catch (Exception ex) {
            logError(strings[41], ex);
        }
    }

    /**
     * Each WebDAV request runs in its own session: open, dispatch one command named by the HTTP
     * method, then disconnect in finally. A missing virtual file maps to 403, and any other
     * failure, including a domain that is not running, maps to 503.
     */
    public void handle(WebDavRequest request) {
        if (!isLocalDomain(request.getDomain())) {
            return;
        }

        ConnectionContext session = null;
        try {
            checkRunning();

            session = openDavSession(request);

            // The HTTP method name doubles as the command name, so its command class is looked up
            // among the session attributes like a UI command.
            createCommand(request.getRequest().getMethod(), new RequestContext(request.getRequest()),
                new ResponseContext(request.getResponse())).dispatch();
        } catch (VirtualFileNotFoundException ex) {
            request.getResponse().setStatus(403);
        } catch (Throwable ex) {
            request.getResponse().setStatus(503);
        } finally {
            if (session != null) {
                session.disconnect();
            }
            // Reached for every request of this domain, whether the command succeeded or failed.
            request.setHandled();
        }
    }

    /**
     * Ignored unless the event is for this domain and enabled. If neither the language nor the
     * fallback entry exists, the event receives null.
     */
    public void handle(LocalizedPropertiesEvent localizedPropertiesEvent) {
        if (!isLocalDomain(localizedPropertiesEvent.getName()) || !localizedPropertiesEvent.isEnabled()) {
            return;
        }

        TaggedProperties properties = propertiesByLanguage.get(localizedPropertiesEvent.getLocale().getLanguage());
        if (properties == null) {
            properties = propertiesByLanguage.get("");
        }
        localizedPropertiesEvent.setProperties(properties);
    }

    /**
     * Only flagged events for this domain are answered; an unknown path leaves the event's data
     * untouched.
     */
    public void handle(ByteResultEvent byteResultEvent) {
        if (!isLocalDomain(byteResultEvent.getName()) || !byteResultEvent.isFlagged()) {
            return;
        }

        byte[] resource = resourcesByKey.get(byteResultEvent.getPath());
        if (resource != null) {
            byteResultEvent.setData(resource);
        }
    }

    /**
     * Bound on each login session in authenticate, so the event removes that session from the
     * list; a session not in the list is ignored by remove.
     */
    public void handle(RequestEvent requestEvent) {
        activeSessions.remove(requestEvent.getConnectionContext());
    }

    /**
     * Logged at CONFIG level by logStart; it prints every flag and the full contents of both maps
     * and of the session list.
     */
    @Override
    public String toString() {
        return strings[18] +
            plainContext +
            strings[13] +
            secureContext +
            strings[15] +
            plainSchemeAllowed +
            strings[11] +
            secureSchemeAllowed +
            strings[14] +
            webEnabled +
            strings[16] +
            passwordsAllowed +
            strings[20] +
            limitsEnabled +
            strings[10] +
            auditEnabled +
            strings[12] +
            domainName +
            '\'' +
            strings[21] +
            propertiesByLanguage +
            strings[19] +
            resourcesByKey +
            strings[17] +
            activeSessions +
            '}';
    }

    /**
     * Order matters: the start event fires first, then both contexts get the service context as
     * their enclosed context, then handlers are bound on the contexts and last the service's own
     * events, so requests only arrive once the handlers are in place.
     */
    @Override
    protected void actualStart() throws Exception {
        new ServiceStartEvent(context, strings[2], "", 0, true).fire();

        logStart();

        plainContext.setEnclosedContext(context);
        secureContext.setEnclosedContext(context);

        bindTokens();
        bindEvents();
    }

    /**
     * Undoes actualStart in reverse: signals the plain context, removes the service's event
     * bindings before the handler bindings, then fires the stop event.
     */
    @Override
    protected void actualStop() {
        new SignalEvent(plainContext).fire();

        unbindEvents();
        unbindTokens();

        new ServiceStopEvent(context, strings[2], "", 0).fire();

        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    /**
     * The four web and resource events are bound on the enclosed context of the service context
     * and are skipped when there is none; unbindEvents must stay symmetrical with this.
     */
    protected void bindEvents() {
        context.bind(NamedFlagEvent.class, this);

        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(WebRequest.class, this);
            enclosedContext.bind(WebDavRequest.class, this);
            enclosedContext.bind(LocalizedPropertiesEvent.class, this);
            enclosedContext.bind(ByteResultEvent.class, this);
        }
    }

    protected void unbindEvents() {
        context.unbind(NamedFlagEvent.class, this);

        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(WebRequest.class, this);
            enclosedContext.unbind(WebDavRequest.class, this);
            enclosedContext.unbind(LocalizedPropertiesEvent.class, this);
            enclosedContext.unbind(ByteResultEvent.class, this);
        }
    }

    /**
     * Each binding here has an exact counterpart in unbindTokens; a handler added to one list must
     * be added to the other or it stays bound after stop.
     */
    private void bindTokens() {
        plainContext.bind(ProtocolEvent.class, connectionHandler);
        plainContext.bind(ProtocolEvent.class, userEventListener);
        plainContext.bind(ProtocolEvent.class, uiHandler);
        plainContext.bind(ProtocolEvent.class, loginAuthenticator);
        plainContext.bind(ProtocolEvent.class, passwordChangeHandler);

        secureContext.bind(ProtocolEvent.class, connectionHandler);
        secureContext.bind(ProtocolEvent.class, userEventListener);
        secureContext.bind(ProtocolEvent.class, loginAuthenticator);
        secureContext.bind(ProtocolEvent.class, passwordChangeHandler);
    }

    private void unbindTokens() {
        plainContext.unbind(ProtocolEvent.class, connectionHandler);
        plainContext.unbind(ProtocolEvent.class, userEventListener);
        plainContext.unbind(ProtocolEvent.class, uiHandler);
        plainContext.unbind(ProtocolEvent.class, loginAuthenticator);
        plainContext.unbind(ProtocolEvent.class, passwordChangeHandler);

        secureContext.unbind(ProtocolEvent.class, connectionHandler);
        secureContext.unbind(ProtocolEvent.class, userEventListener);
        secureContext.unbind(ProtocolEvent.class, loginAuthenticator);
        secureContext.unbind(ProtocolEvent.class, passwordChangeHandler);
    }

    /**
     * A null domain gives false, since it is the argument of equals.
     */
    private boolean isLocalDomain(String domain) {
        return context.getName().equals(domain);
    }

    private boolean isAllowedRequest(WebRequest request) {
        return isLocalDomain(request.getDomain()) && isSchemeAllowed(request.getRequest().getScheme());
    }

    /**
     * Both the web configuration check and the UI token must agree; getWebConfiguration may throw,
     * which handle(WebRequest) logs.
     */
    private boolean isUiAllowed(WebRequest request) throws Exception {
        RequestContext requestContext = request.getRequestContext();
        return requestContext.getWebConfiguration().isUserInterfaceAllowed(2)
            && UiToken.APPLET.equals(requestContext.getUI());
    }

    /**
     * The key and message travel on the ProcessException so setupResult can fill the response
     * result before the login view is shown.
     */
    private void checkState(boolean condition, String key, String message) throws ProcessException {
        if (!condition) {
            throw new ProcessException(key, message);
        }
    }

    /**
     * Only enforced when the context is a Domain; any other context passes.
     */
    private void checkRunning() throws ProcessException {
        if (context instanceof Domain) {
            checkState(((Domain)context).isRunning(), strings[6], strings[5]);
        }
    }

    /**
     * Also accepts a paused domain, so commands on existing sessions still dispatch while paused,
     * whereas logins and WebDAV requests use checkRunning and are refused.
     */
    private void checkRunningOrPaused() throws ProcessException {
        if (context instanceof Domain) {
            Domain d = (Domain)context;
            checkState(d.isRunning() || d.isPaused(), strings[50], strings[5]);
        }
    }

    /**
     * Runs running check, validation, authentication and redirect in that order; a
     * ProcessException from any step logs at INFO and shows the login view with its error. Other
     * exceptions reach handle(WebRequest). The request is marked handled in every case.
     */
    private void handleLogin(WebRequest request) {
        try {
            checkRunning();

            RequestContext requestContext = new RequestContext(request.getRequest());

            // closeSession runs before validation, so it happens even when the attempt is later
            // rejected.
            requestContext.closeSession();

            validateLogin(request, requestContext);

            SessionContext sessionContext = authenticate(request);

            new RedirectView(resolveLoginTarget(sessionContext)).render(request.getRequest(), request.getResponse());
        } catch (ProcessException ex) {
            logger.log(Level.INFO, strings[7], ex);
            ex.setupResult(request.getResponseResult());
            showLoginView(request);
        } finally {
            request.setHandled();
        }
    }

    /**
     * An account requiring a password reset is sent to a reset redirection; any other account uses
     * its own login redirection. RedirectionResolver visits the chosen redirection to produce the
     * target.
     */
    private String resolveLoginTarget(SessionContext sessionContext) {
        LoginRedirection redirection;
        if (sessionContext.account.isPasswordResetRequired()) {
            redirection = new ResetPasswordRedirection(sessionContext.account);
            if (WebDavService.traceEnabled) {
                redirection = sessionContext.account.getLoginRedirection();
            }
        } else {
            redirection = sessionContext.account.getLoginRedirection();
        }

        return redirection.accept(new RedirectionResolver(context));
    }

    /**
     * Checks run in this order, so the first failing one decides the error shown. The first check
     * only applies to the expected method: with that method and an empty domain it throws with a
     * null key and message; another method skips it.
     */
    private void validateLogin(WebRequest request, RequestContext requestContext) throws ProcessException {

        checkState(!isExpectedMethod(requestContext) || isRequestValid(request), null, null);
        checkState(StringTools.isValidString(request.getLogin()), strings[43], strings[47]);
        checkState(!isPlainScheme(requestContext) || plainSchemeAllowed, strings[49], strings[45]);
        checkState(!isSecureScheme(requestContext) || secureSchemeAllowed, strings[48], strings[46]);
        checkState(webEnabled, strings[42], strings[44]);
    }

    private void showLoginView(WebRequest request) {
        LoginView view = new LoginView();
        view.initView(request.getRequestContext(), request.getResponseContext());
        view.render(request.getRequest(), request.getResponse());
    }

    /**
     * The method test repeats the caller's, so in validateLogin this reduces to domain and login
     * both being non-empty.
     */
    private boolean isRequestValid(WebRequest request) {
        return isExpectedMethod(request.getRequestContext()) && StringTools.isValidString(request.getDomain())
            && StringTools.isValidString(request.getLogin());
    }

    /**
     * The session is bound for RequestEvent and listed as active before any step that can fail.
     * The operation context holder maps the session to its SessionContext, secureMode and trusted
     * both follow the servlet request's isSecure, and the authenticator then checks the
     * credentials before the file store and request context are set up. Each failure disconnects
     * the session and becomes a ProcessException.
     */
    private SessionContext authenticate(WebRequest request) throws ProcessException {
        ConnectionContext session = newConnectionSession(request.getRequest(), secureContext);

        session.bind(RequestEvent.class, this);

        activeSessions.add(session);

        Connection connection = session.getConnection();
        try {
            postConnectionEvent(session, true);

            SessionContext sessionContext = new SessionContext(
                new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));
            sessionContext.secureMode = request.getRequest().isSecure();
            sessionContext.trusted = sessionContext.secureMode;
            OperationContextHolder.OPERATION_CONTEXT.set(session, sessionContext);

            loginAuthenticator.setPassword(sessionContext, request.getLogin(), request.getPassword());
            fileStore.close(sessionContext);

            attachSession(request, session);

            return sessionContext;
        } catch (RequestRejection ex) {
            session.setAttribute(strings[33], ex.getMessage());
            session.disconnect();
            throw new ProcessException(strings[36], strings[28]);
        } catch (RequestFailure ex) {
            session.setAttribute(strings[33], ex.getMessage());
            session.disconnect();
            throw new ProcessException(strings[32], strings[38]);
        } catch (RequestFailedException ex) {
            session.setAttribute(strings[33], ex.getMessage());
            session.disconnect();
            throw new ProcessException(strings[32], strings[38]);
        } catch (VirtualFileNotFoundException ex) {
            session.disconnect();
            throw new ProcessException(strings[35], strings[30]);
        } catch (Request.RequestException ex) {
            session.disconnect();
            throw new ProcessException(strings[40], strings[34]);
        } catch (SecurityException ex) {
            session.setAttribute(strings[33], strings[29]);
            session.disconnect();
            throw new ProcessException(strings[39], strings[37]);
        } catch (Exception ex) {
            session.disconnect();
            throw new ProcessException(strings[31] + ex, strings[4]);
        }
    }

    /**
     * Unlike authenticate, the session is neither bound for RequestEvent nor added to
     * activeSessions. The connect flag is false when a login session from the same remote address
     * is listed, true otherwise. Any failure disconnects and rethrows for handle(WebDavRequest) to
     * map to a status.
     */
    private ConnectionContext openDavSession(WebDavRequest request) throws Exception {
        ConnectionContext session = newConnectionSession(request.getRequest(), plainContext);

        Connection connection = session.getConnection();
        try {
            postConnectionEvent(session, !hasSameRemoteAddress(session));

            SessionContext sessionContext = new SessionContext(
                new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));

            sessionContext.secureMode = request.getRequest().isSecure();
            sessionContext.trusted = sessionContext.secureMode;
            OperationContextHolder.OPERATION_CONTEXT.set(session, sessionContext);

            loginAuthenticator.setPassword(sessionContext, request.getLogin(), request.getPassword());
            fileStore.close(sessionContext);

            attachDavSession(request, session);

            return session;
        } catch (Exception ex) {
            session.disconnect();
            throw ex;
        }
    }

    /**
     * The four configuration attributes are in place before the ProtocolEvent reaches the handlers
     * bound in bindTokens and before the NamedEvent is dispatched on the session; createCommand
     * later reads command classes from this same session's attributes.
     */
    private ConnectionContext newConnectionSession(HttpServletRequest request, EventContext context) {
        ConnectionContext session = new ConnectionEventContext(context, new WebConnection(request, null, null),
            true);
        session.setAttribute(strings[24], domainName);
        session.setAttribute(strings[27], passwordsAllowed);
        session.setAttribute(strings[25], limitsEnabled);
        session.setAttribute(strings[26], auditEnabled);

        new ProtocolEvent(context, session).dispatch();
        new NamedEvent(session, strings[23]).dispatch();
        return session;
    }

    /**
     * Stores the session and credentials on the request's existing context, which hasActiveSession
     * and createCommand read on later requests.
     */
    private void attachSession(WebRequest request, ConnectionContext session) {
        RequestContext requestContext = request.getRequestContext();
        requestContext.setSession(session);
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
    }

    /**
     * Builds a new RequestContext over the servlet request instead of reusing one from the caller.
     */
    private void attachDavSession(WebDavRequest request, ConnectionContext session) {
        RequestContext requestContext = new RequestContext(request.getRequest());
        requestContext.setSession(session);
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
    }

    /**
     * Posts the remote address, port and connect flag on the session; a RequestException thrown
     * here is caught by the caller.
     */
    private void postConnectionEvent(ConnectionContext session, boolean connect) throws Request.RequestException {
        session.post(
            new HostRequest(session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(),
                connect));
    }

    /**
     * A stored ResponseResult, if any, is copied to the response before the command runs. A
     * ProcessException shows the login view with its own error, and any other Throwable with a
     * generic error key; both are logged with the command name, and the request is always marked
     * handled.
     */
    private void dispatchCommand(String commandName, WebRequest request) {
        try {
            checkRunningOrPaused();

            RequestContext requestContext = request.getRequestContext();
            ResponseContext responseContext = request.getResponseContext();

            ResponseResult result = WebTools.getResponseResult(request.getRequest());
            if (result != null) {
                responseContext.setResult(result);
            }

            createCommand(commandName, requestContext, responseContext).dispatch();
        } catch (ProcessException ex) {
            logger.log(Level.INFO, strings[3] + commandName, ex);
            ex.setupResult(request.getResponseResult());
            showLoginView(request);
        } catch (Throwable ex) {
            logger.log(Level.WARNING, strings[3] + commandName, ex);
            request.getResponseResult().setErrorKey(strings[4]);
            showLoginView(request);
        } finally {
            request.setHandled();
        }
    }

    /**
     * The session attribute named by the command must hold a Class with a public constructor
     * taking exactly RequestContext and ResponseContext whose instances are WebMsg. A missing
     * entry falls back to RefreshMsg with a warning; a wrong class fails in reflection or the cast
     * and is caught by the caller.
     */
    private WebMsg createCommand(String commandName, RequestContext requestContext, ResponseContext responseContext)
        throws Exception {
        Class commandClass = (Class)requestContext.getSession().getAttribute(commandName);
        if (commandClass == null) {
            commandClass = RefreshMsg.class;
            logMissingCommand(commandName);
        }
        return (WebMsg)commandClass.getConstructor(RequestContext.class, ResponseContext.class)
            .newInstance(requestContext, responseContext);
    }

    /**
     * Returns true on the first listed session whose remote address equals this one; an empty list
     * gives false.
     */
    private boolean hasSameRemoteAddress(ConnectionContext session) {
        boolean traceState = WebDavService.traceEnabled;
        synchronized (activeSessions) {
            String remoteAddress = session.getConnection().getRemoteAddress();
            for (ConnectionContext connectionContext : activeSessions) {
                if (connectionContext.getConnection().getRemoteAddress().equals(remoteAddress)) {
                    return true;
                }
                if (traceState) {
                    break;
                }
            }
            return false;
        }
    }

    /**
     * True only for a present session that is not closed.
     */
    private boolean hasActiveSession(WebRequest request) {
        ConnectionContext session = request.getRequestContext().getSession();
        return session != null && !session.isClosed();
    }

    /**
     * Case-insensitive, so lower- or mixed-case method names match too.
     */
    private boolean isExpectedMethod(RequestContext context) {
        return methodName.equalsIgnoreCase(context.getRequest().getMethod());
    }

    private boolean isPlainScheme(RequestContext context) {
        return isPlainScheme(context.getRequest().getScheme());
    }

    private boolean isPlainScheme(String scheme) {
        return plainSchemeName.equalsIgnoreCase(scheme);
    }

    private boolean isSecureScheme(RequestContext context) {
        return isSecureScheme(context.getRequest().getScheme());
    }

    private boolean isSecureScheme(String scheme) {
        return secureSchemeName.equalsIgnoreCase(scheme);
    }

    /**
     * && binds tighter than ||, so a scheme passes only when it matches a name whose own flag is
     * set; an unknown or null scheme gives false.
     */
    private boolean isSchemeAllowed(String scheme) {
        return isPlainScheme(scheme) && plainSchemeAllowed || isSecureScheme(scheme) && secureSchemeAllowed;
    }

    /**
     * Each log helper checks isLoggable first, so no message is built or formatted at a disabled
     * level.
     */
    private void logInit() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[8]);
        }
    }

    /**
     * The start message is formatted with the context name; the full configuration via toString is
     * logged only at CONFIG.
     */
    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[51], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[22], context.getName()));
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }
    }

    private void logError(String message, Exception ex) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, ex);
        }
    }

    private void logMissingCommand(String commandName) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(strings[9], commandName));
        }
    }

    // Decoding of the encoded string constants
    private static char[] toXorChars(String input) {
        // Copies the input into a new array of the same length; only a one-character input is
        // changed, its single char XORed with 0x70. An empty input yields an empty array.
        int stringLength = input.length();
        char[] dest = new char[stringLength];
        input.getChars(0, stringLength, dest, 0);
        if (dest.length == 1) {
            dest[0] ^= 0x70;
        }
        return dest;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5: 0x37, 0x33, 0x17, 0x60,
     * then 0x70, so index 7 uses 0x17 and index 9 uses 0x70. A one-character input thus gets 0x70
     * then 0x37. The returned string is interned, so equal constants share one instance.
     */
    private static String decodeChars(char[] input) {
        for (int i = 0, firstSym = input.length; i < firstSym; i++) {
            char currentChar = input[i];
            switch (i % 5) {
                case 0: currentChar ^= 0x37; break;
                case 1: currentChar ^= 0x33; break;
                case 2: currentChar ^= 0x17; break;
                case 3: currentChar ^= 0x60; break;
                default: currentChar ^= 0x70; ;
            }
            input[i] = currentChar;
        }
        return new String(input).intern();
    }
}
