/*
 * Runs the web front end for one domain: it answers HTTP and HTTPS web requests, serves localized
 * properties and icons, picks upload forms for drop zones and stores ad hoc transfer advices. On
 * start it links innerContext to the service's context, binds the protocol-event handlers on
 * innerContext and then binds its own handlers; stop undoes these bindings. Each web request is
 * filtered by domain and scheme, then routed by command name to download, e-mail generation, login
 * or session-command handling. Login builds a connection context on innerContext, checks the
 * remote host and authenticates the user, then stores the session and credentials in the request
 * context. Later command requests look up their message class by command name among that session's
 * attributes.
 */
package com.elrorio.inet.mft.subsystems.transport.http;

import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.ConnectionRejectedException;
import com.elrorio.inet.RequestRejection;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.StatusEventHandler;
import com.elrorio.inet.mft.ErrorEventHandler;
import com.elrorio.inet.mft.AdHocTransferAdviceRequest;
import com.elrorio.inet.mft.AdHocTransferAdviceRequestHandler;
import com.elrorio.inet.mft.RequestEventHandler;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.IgnoredRequest;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.NamedFlagEvent;
import com.elrorio.inet.mft.ByteResultEvent;
import com.elrorio.inet.mft.AdHocTransferAdviceRequest2;
import com.elrorio.inet.mft.LocalizedPropertiesEvent;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferAdviceStore;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.TransferActionRequest;
import com.elrorio.inet.mft.subsystems.adhoctransfer.web.AdHocTransferPage;
import com.elrorio.inet.mft.subsystems.dropzone.web.DropZoneRequest;
import com.elrorio.inet.mft.subsystems.dropzone.web.DropZoneRequestHandler;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.subsystems.transport.LoginAuthenticator;
import com.elrorio.inet.mft.subsystems.transport.RedirectionResolver;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.UserEventListener;
import com.elrorio.inet.mft.subsystems.transport.UiHandler;
import com.elrorio.inet.mft.ValidationRequestHandler;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.view.LoginView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.ProcessException;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RefreshMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.HostRequest;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.SignalEvent;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionEventContext;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CustomRedirection;
import com.elrorio.inet.vfs.LoginRedirection;
import com.elrorio.inet.vfs.ResetPasswordRedirection;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileAccessException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides support for Http and Https protocols.
 */
public class HttpService extends AbstractService<EventContext> implements WebRequest.Handler,
    RequestEventHandler, ErrorEventHandler, StatusEventHandler, DropZoneRequestHandler,
    AdHocTransferAdviceRequestHandler, ValidationRequestHandler {

    // XOR key applied position by position when decoding the string table
    private static final int[] MAGIC = new int[] {
        5, 107, 1, 37, 91
    };

    /**
     * These constants are decoded while the class loads. MAGIC is declared above them because
     * static fields initialize in textual order, and decode needs the key already in place.
     * GET_METHOD and POST_METHOD are matched against the servlet method, and the scheme constants
     * against the request scheme, all ignoring case.
     */
    private static final String GET_METHOD = decode(toChars(""));
    private static final String POST_METHOD = decode(toChars(""));
    private static final String HTTP_SCHEME = decode(toChars(""));
    private static final String HTTPS_SCHEME = decode(toChars(""));
    /**
     * Command names are compared with equals against RequestContext.getCommandName() in
     * handle(WebRequest), so a null command name matches none of them.
     */
    private static final String LOGIN_CMD = decode(toChars(""));
    private static final String DOWNLOAD_CMD = decode(toChars(""));
    private static final String GENERATE_EMAIL_CMD = decode(toChars(""));
    /**
     * Key of the fallback entry in languages, used when no entry matches the event locale's
     * language.
     */
    private static final String DEFAULT_URL = "";

    /**
     * Shared table of the logger name, log messages, formats, error keys and attribute names,
     * addressed by fixed index throughout the class. The index, not the text, ties each use site
     * to its entry.
     */
    private static final String[] STRINGS;

    static {
        // Sized for indices 0 to 65 and every slot is filled below, so an index past 65 used
        // elsewhere would throw ArrayIndexOutOfBoundsException at the point of use.
        String[] strings = new String[66];
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
        strings[11] = decode(toChars(""));
        strings[12] = decode(toChars(""));
        strings[13] = decode(toChars(""));
        strings[14] = decode(toChars(""));
        strings[15] = decode(toChars(""));
        strings[16] = decode(toChars(""));
        strings[17] = decode(toChars(""));
        strings[18] = decode(toChars(""));
        strings[19] = decode(toChars(""));
        strings[20] = decode(toChars(""));
        strings[21] = decode(toChars(""));
        strings[22] = decode(toChars(""));
        strings[23] = decode(toChars(""));
        strings[24] = decode(toChars(""));
        strings[25] = decode(toChars(""));
        strings[26] = decode(toChars(""));
        strings[27] = decode(toChars(""));
        strings[28] = decode(toChars(""));
        strings[29] = decode(toChars(""));
        strings[30] = decode(toChars(""));
        strings[31] = decode(toChars(""));
        strings[32] = decode(toChars(""));
        strings[33] = decode(toChars(""));
        strings[34] = decode(toChars(""));
        strings[35] = decode(toChars(""));
        strings[36] = decode(toChars(""));
        strings[37] = decode(toChars(""));
        strings[38] = decode(toChars(""));
        strings[39] = decode(toChars(""));
        strings[40] = decode(toChars(""));
        strings[41] = decode(toChars(""));
        strings[42] = decode(toChars(""));
        strings[43] = decode(toChars(""));
        strings[44] = decode(toChars(""));
        strings[45] = decode(toChars(""));
        strings[46] = decode(toChars(""));
        strings[47] = decode(toChars(""));
        strings[48] = decode(toChars(""));
        strings[49] = decode(toChars(""));
        strings[50] = decode(toChars(""));
        strings[51] = decode(toChars(""));
        strings[52] = decode(toChars(""));
        strings[53] = decode(toChars(""));
        strings[54] = decode(toChars(""));
        strings[55] = decode(toChars(""));
        strings[56] = decode(toChars(""));
        strings[57] = decode(toChars(""));
        strings[58] = decode(toChars(""));
        strings[59] = decode(toChars(""));
        strings[60] = decode(toChars(""));
        strings[61] = decode(toChars(""));
        strings[62] = decode(toChars(""));
        strings[63] = decode(toChars(""));
        strings[64] = decode(toChars(""));
        strings[65] = decode(toChars(""));
        // Assigned only after the whole table is built, so the final field never refers to a
        // partly filled array.
        STRINGS = strings;
    }


    /**
     * Event context for per-connection protocol events. The converters are bound here, each login
     * or download connection context is created on it, and on start it is given the service's
     * context as its enclosed context.
     */
    private final EventContext innerContext;
    /**
     * Only these two flags gate schemes. A request whose scheme is not an allowed one is ignored
     * by handle(WebRequest), and login checks the scheme again through assertSchemeSupported.
     */
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    /**
     * Copied into every new connection context as an attribute, like the display flags below; it
     * is not checked for null.
     */
    private final String redirectionUrl;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean showButtonsShortcuts;
    private final boolean showTransferType;
    private final boolean showSearch;
    private final boolean documentViewerEnabled;
    private final boolean useFlashUploadComponent;
    private final boolean emailFileTransferEnabled;
    /**
     * Passed on as a connection context attribute; this class does not enforce it itself.
     */
    private final long connectionTimeout;
    /**
     * Localized properties keyed by the language code from Locale.getLanguage(), with a fallback
     * entry under DEFAULT_URL.
     */
    private final Map<String, TaggedProperties> languages;
    /**
     * Icon bytes keyed by the path carried in a ByteResultEvent.
     */
    private final Map<String, byte[]> icons;
    /**
     * May be null, in which case no auto-logout token is put into the HTTP session at login.
     */
    private final AutoLogoutTimeout autoLogoutTimeout;
    /**
     * The full list of upload forms. Drop-zone requests receive a filtered copy, while connection
     * contexts receive this list itself.
     */
    private final List<Form> uploadForms;
    /**
     * Shared advice store. Writes lock on this object so that an add, save and rollback happen as
     * one step for concurrent callers.
     */
    private final AdHocTransferAdviceStore transferRepository;
    /**
     * The five handlers from connectionService to passwordService are bound to ProtocolEvent on
     * innerContext while the service runs. authenticationService and operationService are also
     * called directly during login and download.
     */
    private final com.elrorio.inet.mft.subsystems.transport.WebDavConnectionHandler connectionService;
    private final LoginAuthenticator authenticationService;
    private final VirtualFileStore operationService;
    private final UserEventListener sessionEventConverter;
    private final UiHandler transportEventConverter;
    private final PasswordChangeHandler passwordService;
    /**
     * Named by STRINGS[1]; every log helper checks the level before logging.
     */
    private final Logger logger;

    /**
     * Stores the configuration and collaborators. Every reference argument except redirectionUrl
     * and autoLogoutTimeout goes through Assert.notNull. The creation is logged last, once all
     * fields and the logger are set.
     */
    public HttpService(EventContext innerContext, boolean httpAllowed, boolean httpsAllowed,
        String redirectionUrl, boolean showLoginInfo, boolean showAccountLink,
        boolean showButtonsShortcuts, boolean showTransferType, boolean showSearch,
        boolean documentViewerEnabled, boolean useFlashUploadComponent, boolean emailFileTransferEnabled,
        long connectionTimeout, Map<String, TaggedProperties> languages, Map<String, byte[]> icons,
        AutoLogoutTimeout autoLogoutTimeout, List<Form> uploadForms, AdHocTransferAdviceStore transferRepository,
        com.elrorio.inet.mft.subsystems.transport.WebDavConnectionHandler connectionService,
        LoginAuthenticator authenticationService,
        VirtualFileStore operationService, UserEventListener sessionEventConverter,
        UiHandler transportEventConverter, PasswordChangeHandler passwordService) {
        Assert.notNull(innerContext);
        this.innerContext = innerContext;
        this.httpAllowed = httpAllowed;
        this.httpsAllowed = httpsAllowed;
        this.redirectionUrl = redirectionUrl;
        this.showLoginInfo = showLoginInfo;
        this.showAccountLink = showAccountLink;
        this.showButtonsShortcuts = showButtonsShortcuts;
        this.showTransferType = showTransferType;
        this.showSearch = showSearch;
        this.documentViewerEnabled = documentViewerEnabled;
        this.useFlashUploadComponent = useFlashUploadComponent;
        this.emailFileTransferEnabled = emailFileTransferEnabled;
        this.connectionTimeout = connectionTimeout;
        Assert.notNull(languages);
        this.languages = languages;
        Assert.notNull(icons);
        this.icons = icons;
        this.autoLogoutTimeout = autoLogoutTimeout;
        Assert.notNull(uploadForms);
        this.uploadForms = uploadForms;
        Assert.notNull(transferRepository);
        this.transferRepository = transferRepository;
        Assert.notNull(connectionService);
        this.connectionService = connectionService;
        Assert.notNull(authenticationService);
        this.authenticationService = authenticationService;
        Assert.notNull(operationService);
        this.operationService = operationService;
        Assert.notNull(sessionEventConverter);
        this.sessionEventConverter = sessionEventConverter;
        Assert.notNull(transportEventConverter);
        this.transportEventConverter = transportEventConverter;
        Assert.notNull(passwordService);
        this.passwordService = passwordService;
        logger = Logger.getLogger(STRINGS[1]);
        logServiceCreated();
    }

    /**
     * Answers whether the scheme passed as the event name is enabled for this service. For
     * example, an event named with the HTTPS scheme is enabled only when httpsAllowed is true.
     */
    public void handle(NamedFlagEvent e) {
        e.setEnabled(isSchemeAllowed(e.getName()));
    }

    /**
     * Routing order matters here. Download and e-mail generation are handled before the
     * user-interface check, so they run even where the HTML interface is not allowed, while login
     * and session commands need it. A command runs only when the request context already holds an
     * open session; otherwise setHandled is never called. Exceptions from the interface check are
     * logged and swallowed.
     */
    public void handle(WebRequest request) {
        // Requests for another domain, or over a scheme this service does not allow, are ignored
        // here without being marked handled.
        if (!isServicedRequest(request)) {
            return;
        }

        String commandName = request.getRequestContext().getCommandName();
        try {
            if (DOWNLOAD_CMD.equals(commandName)) {
                proccessDownloadRequest(request);
                return;
            }
            if (GENERATE_EMAIL_CMD.equals(commandName)) {
                proccessGenerateEmailRequest(request);
                return;
            }

            if (!isUserInterfaceAllowed(request)) {
                return;
            }

            if (LOGIN_CMD.equals(commandName)) {
                processLoginRequest(request);
                return;
            }

            if (isCommandRequest(request)) {
                proccessSessionRequest(commandName, request);
            }
        } catch (Exception e) {
            logError(STRINGS[37], e);
        }
    }

    /**
     * Fills in localized properties for this domain only, and leaves an event that is already
     * enabled alone. For example, a locale with language de uses languages.get("de"). If that
     * entry is missing, the fallback entry is used, which may itself be null.
     */
    public void handle(LocalizedPropertiesEvent e) {
        if (isServicedDomain(e.getName()) == false || e.isEnabled() == true) {
            return;
        }

        TaggedProperties props = languages.get(e.getLocale().getLanguage());
        if (props == null) {
            props = languages.get(DEFAULT_URL);
        }

        e.setProperties(props);
    }

    /**
     * Supplies icon bytes for this domain by path unless the event is already flagged. An unknown
     * path leaves the event unchanged.
     */
    public void handle(ByteResultEvent e) {
        if (isServicedDomain(e.getName()) == false || e.isFlagged() == true) {
            return;
        }

        byte[] icon = icons.get(e.getPath());
        if (icon != null) {
            e.setData(icon);
        }
    }

    /**
     * Chooses the upload forms a drop zone may show. The account is found by posting an
     * AccountRequest for the request path on the service's own context (this.context, not the
     * context argument). A form is kept only if it is enabled and its group is one of the
     * account's groups. With no account the group list is empty, so every form is dropped; if the
     * lookup throws, the forms are not set at all.
     */
    public void handle(DropZoneRequest request, EventContext context) {
        if (isServicedDomain(request.getDropZoneId()) == false) {
            return;
        }

        Account account;
        try {
            account = this.context.post(new AccountRequest(request.getPath())).getAccount();
        } catch (Request.RequestException e) {
            return;
        }

        // Works on a copy, so removing entries never changes the configured list that connection
        // contexts share.
        List<Form> uploadForms = new LinkedList<Form>(this.uploadForms);
        Collection<String> accountGroups = account != null ? account.getGroups() : Collections.<String>emptyList();

        for (Iterator i = uploadForms.iterator(); i.hasNext();) {
            Form form = (Form) i.next();
            if (!form.isEnabled() || !accountGroups.contains(form.getGroup())) {
                i.remove();
            }
        }

        // Wrapped read-only so the receiver cannot alter the filtered copy.
        request.setForms(Collections.unmodifiableList(uploadForms));
    }

    /**
     * Hands back the store's current advices and always reports success.
     */
    public boolean handle(AdHocTransferAdviceRequest request, EventContext context) {
        request.setAdvices(transferRepository.getAdvices());
        return true;
    }

    /**
     * Adds the incoming advices and saves the store, both under the store's lock. If saving throws
     * IOException, the same advices are removed again and false is returned, so the added advices
     * do not stay in memory. Other exceptions are not caught here.
     */
    public boolean handle(AdHocTransferAdviceRequest2 request, EventContext context) {
        Collection advices = request.getAdvices();

        synchronized (transferRepository) {
            try {
                transferRepository.addAll(advices);
                transferRepository.save();
            } catch (IOException e) {
                transferRepository.removeAll(advices);
                return false;
            }
        }

        return true;
    }

    /**
     * Lists the configuration for the CONFIG-level log written on start; the collaborator services
     * are not included.
     */
    @Override
    public String toString() {
        return STRINGS[32] + innerContext + STRINGS[27] + (httpAllowed) + STRINGS[33] + (httpsAllowed) + STRINGS[21] + redirectionUrl + '\'' + STRINGS[18] + (showLoginInfo) + STRINGS[30] + (showAccountLink) + STRINGS[19] + (showButtonsShortcuts) + STRINGS[29] + (showTransferType) + STRINGS[23] + (showSearch) + STRINGS[34] + (documentViewerEnabled) + STRINGS[20] + (useFlashUploadComponent) + STRINGS[25] + (emailFileTransferEnabled) + STRINGS[26] + (connectionTimeout) + STRINGS[28] + (languages) + STRINGS[31] + icons.toString() + STRINGS[35] + (autoLogoutTimeout) + STRINGS[22] + (uploadForms) + STRINGS[24] + (transferRepository) + '}';
    }

    /**
     * The start event and log come first. innerContext is linked to the service's context and the
     * converters are bound before attach runs, so no web request reaches handle before the
     * converters that login dispatches ProtocolEvent to are in place.
     */
    @Override
    protected void actualStart() throws Exception {
        new ServiceStartEvent(context, STRINGS[8], "", 0, true).fire();

        logServiceStarted();

        innerContext.setEnclosedContext(context);
        attachConverters();
        attach();
    }

    /**
     * A SignalEvent on innerContext comes first. The web handlers are then unbound before the
     * converters, so no new login dispatches to a partly unbound set of converters. The stop event
     * and log come last. The enclosed-context link set at start is not cleared here.
     */
    @Override
    protected void actualStop() {
        new SignalEvent(innerContext).fire();

        detach();
        detachConverters();

        new ServiceStopEvent(context, STRINGS[8], "", 0).fire();

        logServiceStopped();
    }

    /**
     * Dispose only logs; the bindings are released in actualStop.
     */
    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Binds scheme queries and advice requests on the service's context. Web, property, icon and
     * drop-zone events are bound on its enclosed context only when one exists; without it the
     * service answers no web traffic.
     */
    protected void attach() {
        context.bind(NamedFlagEvent.class, this);
        context.attach(this, AdHocTransferAdviceRequest.class);
        context.attach(this, AdHocTransferAdviceRequest2.class);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(WebRequest.class, this);
            enclosedContext.bind(LocalizedPropertiesEvent.class, this);
            enclosedContext.bind(ByteResultEvent.class, this);
            enclosedContext.bind(DropZoneRequest.class, this);
        }
    }

    /**
     * Mirror of attach, removing each registration that attach made on the same contexts.
     */
    protected void detach() {
        context.unbind(NamedFlagEvent.class, this);
        context.detach(this, AdHocTransferAdviceRequest.class);
        context.detach(this, AdHocTransferAdviceRequest2.class);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(WebRequest.class, this);
            enclosedContext.unbind(LocalizedPropertiesEvent.class, this);
            enclosedContext.unbind(ByteResultEvent.class, this);
            enclosedContext.unbind(DropZoneRequest.class, this);
        }
    }

    /**
     * All five protocol-event handlers receive every ProtocolEvent dispatched on innerContext,
     * including the one createSession dispatches for each new connection context.
     */
    private void attachConverters() {
        innerContext.bind(ProtocolEvent.class, connectionService);
        innerContext.bind(ProtocolEvent.class, sessionEventConverter);
        innerContext.bind(ProtocolEvent.class, transportEventConverter);
        innerContext.bind(ProtocolEvent.class, authenticationService);
        innerContext.bind(ProtocolEvent.class, passwordService);
    }

    private void detachConverters() {
        innerContext.unbind(ProtocolEvent.class, connectionService);
        innerContext.unbind(ProtocolEvent.class, sessionEventConverter);
        innerContext.unbind(ProtocolEvent.class, transportEventConverter);
        innerContext.unbind(ProtocolEvent.class, authenticationService);
        innerContext.unbind(ProtocolEvent.class, passwordService);
    }

    /**
     * A domain belongs to this service when it equals the service context's name exactly; a null
     * domain never matches.
     */
    private boolean isServicedDomain(String domain) {
        return context.getName().equals(domain);
    }

    /**
     * Both the domain and the servlet scheme must match. For example, an http request is rejected
     * here when only httpsAllowed is true.
     */
    private boolean isServicedRequest(WebRequest request) {
        return isServicedDomain(request.getDomain())
            && isSchemeAllowed(request.getRequest().getScheme());
    }

    /**
     * The web configuration must allow the interface for the value 1, and the request's UI must be
     * the HTML token. The configuration lookup may throw, and handle(WebRequest) logs that.
     */
    private boolean isUserInterfaceAllowed(WebRequest request) throws Exception {
        RequestContext requestContext = request.getRequestContext();
        return requestContext.getWebConfiguration().isUserInterfaceAllowed(1)
            && UiToken.HTML.equals(requestContext.getUI());
    }

    /**
     * Turns a failed check into a ProcessException carrying an error key and details. Callers let
     * it propagate so their catch blocks can set up the error result.
     */
    private void assertIsTrue(boolean expression, String errorKey, String details) throws ProcessException {
        if (!expression) {
            throw new ProcessException(errorKey, details);
        }
    }

    /**
     * Requires a running domain. When the context is not a Domain, the check is skipped and always
     * passes.
     */
    private void assertDomainStarted() throws ProcessException {
        if (context instanceof Domain) {
            assertIsTrue(((Domain) context).isRunning(), STRINGS[14], STRINGS[15]);
        }
    }

    /**
     * Looser than assertDomainStarted: a paused domain also passes. Session commands therefore
     * keep working while login, download and e-mail generation are refused.
     */
    private void assertDomainActive() throws ProcessException {
        if (context instanceof Domain) {
            Domain domain = (Domain) context;
            assertIsTrue(domain.isRunning() || domain.isPaused(), STRINGS[14], STRINGS[15]);
        }
    }

    /**
     * Handles a login form or an auto-login link. On success it renders a redirect. A
     * ProcessException is logged at INFO, its keys are copied into the response result, and the
     * login page is shown again. Unchecked exceptions from rendering reach handle(WebRequest),
     * after the request has been marked handled.
     */
    private void processLoginRequest(WebRequest request) {
        try {
            assertDomainStarted();

            RequestContext requestContext = request.getRequestContext();
            // Any existing session is closed before the checks, so a failed login also leaves the
            // user logged out.
            requestContext.closeSession(); // Do logout first.
            // GET is accepted only for auto-login; see isAutoLogin.
            assertRequestMethodSupported(request, requestContext);
            SessionContext sessionContext = login(request, requestContext);
            new RedirectView(loginRedirectionUrl(sessionContext, request))
                .render(request.getRequest(), request.getResponse());
        } catch (ProcessException e) {
            logger.log(Level.INFO, STRINGS[6], e);
            e.setupResult(request.getResponseResult());
            renderLoginView(request);
        } finally {
            // Marked handled on every path, including a failed login.
            request.setHandled();
        }
    }

    /**
     * Chooses where to send the user after login. A required password reset wins and carries the
     * continue path along. Otherwise a non-empty continue path becomes a custom redirection, and
     * failing that the account's own login redirection is used. For example, with no reset
     * required and an empty continue path, the account's redirection is chosen. The choice is
     * turned into a URL by a RedirectionResolver for the service's context.
     */
    private String loginRedirectionUrl(SessionContext sessionContext, WebRequest request) {
        LoginRedirection loginRedirection;
        if (sessionContext.account.isPasswordResetRequired()) {
            loginRedirection = new ResetPasswordRedirection(sessionContext.account, request.getContinuePath());
        } else {
            if (StringTools.isValidString(request.getContinuePath())) {
                loginRedirection = new CustomRedirection(request.getContinuePath());
            } else {
                loginRedirection = sessionContext.account.getLoginRedirection();
            }
        }

        return loginRedirection.accept(new RedirectionResolver(context));
    }

    /**
     * Passes for any method other than GET, and for GET only when both domain and login are
     * present. For example, a GET with a login but no domain fails with the STRINGS[9] key and no
     * details.
     */
    private void assertRequestMethodSupported(WebRequest request, RequestContext context) throws ProcessException {
        assertIsTrue(!isGetMethod(context) || isAutoLogin(request), STRINGS[9], null);
    }

    /**
     * Each check fails only when the request uses that scheme and the scheme is disabled; a
     * request over any other scheme passes both.
     */
    private void assertSchemeSupported(WebRequest request, RequestContext context) throws ProcessException {
        assertIsTrue(!isHttpScheme(context) || httpAllowed, STRINGS[5], STRINGS[4]);
        assertIsTrue(!isHttpsScheme(context) || httpsAllowed, STRINGS[3], STRINGS[2]);
    }

    private void assertUsernameProvided(WebRequest request) throws ProcessException {
        assertIsTrue(StringTools.isValidString(request.getLogin()), STRINGS[12], STRINGS[11]);
    }

    /**
     * Auto-login means a GET request that already names both a domain and a login.
     */
    private boolean isAutoLogin(WebRequest request) {
        return isGetMethod(request.getRequestContext())
            && StringTools.isValidString(request.getDomain())
            && StringTools.isValidString(request.getLogin());
    }

    /**
     * Used on every failure path that shows the login page again.
     */
    private void renderLoginView(WebRequest request) {
        LoginView loginView = new LoginView();
        loginView.initView(request.getRequestContext(), request.getResponseContext());
        loginView.render(request.getRequest(), request.getResponse());
    }

    /**
     * Authenticates on a fresh connection context. Username and scheme are checked first, then the
     * connection is created and the remote host is checked. An operation context is then built and
     * registered, and the login and password go to authenticationService. Finally the operation
     * context is closed and the session and credentials are stored in the request context. Every
     * failure after the connection exists disconnects it and is rethrown as a ProcessException
     * with its own error keys.
     */
    private SessionContext login(WebRequest request, RequestContext requestContext) throws ProcessException {
        assertUsernameProvided(request);
        assertSchemeSupported(request, requestContext);

        HttpServletRequest httpRequest = request.getRequest();
        // Created only after the username and scheme checks pass, so a missing username or a
        // disabled scheme never creates a connection or fires its events.
        ConnectionContext sessionContext = createSession(httpRequest);

        try {
            verifyConnectionPermissions(sessionContext);
            SessionContext operationContext = newOperationContext(sessionContext.getConnection(), request);
            OperationContextHolder.OPERATION_CONTEXT.set(sessionContext, operationContext);
            authenticationService.setPassword(operationContext, request.getLogin(), request.getPassword());
            // The operation context is closed right after authentication; the session that stays
            // open is the connection context stored next.
            operationService.close(operationContext);
            setupHttpSession(request, sessionContext);
            return operationContext;
        } catch (ConnectionRejectedException e) {
            sessionContext.setAttribute(STRINGS[46], e.getMessage());
            sessionContext.disconnect();
            throw new ProcessException(STRINGS[41], STRINGS[39]);
        } catch (RequestRejection e) {
            sessionContext.setAttribute(STRINGS[46], e.getMessage());
            sessionContext.disconnect();
            throw new ProcessException(STRINGS[40], STRINGS[51]);
        } catch (RequestFailedException e) {
            sessionContext.setAttribute(STRINGS[46], e.getMessage());
            sessionContext.disconnect();
            throw new ProcessException(STRINGS[40], STRINGS[51]);
        } catch (VirtualFileNotFoundException e) {
            sessionContext.disconnect();
            throw new ProcessException(STRINGS[49], STRINGS[52]);
        } catch (VirtualFileAccessException e) {
            sessionContext.disconnect();
            throw new ProcessException(STRINGS[44], STRINGS[47]);
        }  catch (SecurityException e) {
            sessionContext.setAttribute(STRINGS[46], STRINGS[48]);
            sessionContext.disconnect();
            throw new ProcessException(STRINGS[45], STRINGS[50]);
        } catch (Exception e) {
            sessionContext.disconnect();
            throw new ProcessException(STRINGS[42] + e, e, STRINGS[43]);
        }
    }

    /**
     * Builds the connection context for one login or download on innerContext, from a
     * WebConnection that wraps the servlet request. The display settings are stored as attributes
     * before the ProtocolEvent is dispatched and the NamedEvent is fired, so handlers reached by
     * those events already see them.
     */
    private ConnectionContext createSession(HttpServletRequest request) {
        WebConnection webConnection = new WebConnection(request, null, null);
        ConnectionContext connectionContext = new ConnectionEventContext(innerContext, webConnection, true);
        // Setup configuration attributes for connection context
        connectionContext.setAttribute(STRINGS[58], redirectionUrl);
        connectionContext.setAttribute(STRINGS[62], showLoginInfo);
        connectionContext.setAttribute(STRINGS[60], showAccountLink);
        connectionContext.setAttribute(STRINGS[54], showButtonsShortcuts);
        connectionContext.setAttribute(STRINGS[57], connectionTimeout);
        connectionContext.setAttribute(STRINGS[56], showTransferType);
        connectionContext.setAttribute(STRINGS[63], documentViewerEnabled);
        connectionContext.setAttribute(STRINGS[59], useFlashUploadComponent);
        connectionContext.setAttribute(STRINGS[61], emailFileTransferEnabled);
        connectionContext.setAttribute(STRINGS[64], uploadForms);
        // Search is offered only when it is configured and the enclosed context accepts a probe
        // request; see searchingAllowed.
        connectionContext.setAttribute(STRINGS[65], showSearch && searchingAllowed());

        new ProtocolEvent(innerContext, connectionContext).dispatch();
        new NamedEvent(connectionContext, STRINGS[55]).fire();

        return connectionContext;
    }

    /**
     * Probes the service context's enclosed context with an IgnoredRequest. Any exception means
     * searching is not allowed, including the NullPointerException thrown when there is no
     * enclosed context.
     */
    private boolean searchingAllowed() {
        try {
            context.getEnclosedContext().post(new IgnoredRequest());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Posts a HostRequest for the remote address and port; a rejection surfaces as an exception
     * that login's catch blocks map to error keys.
     */
    private void verifyConnectionPermissions(ConnectionContext sessionContext) throws Request.RequestException {
        sessionContext.post(new HostRequest(sessionContext.getConnection().getRemoteAddress(),
            sessionContext.getConnection().getRemotePort(), true));
    }

    /**
     * Marks the request context as logged in by storing the connection context as its session,
     * plus an AuthToken with the domain, login and password. isCommandRequest later relies on that
     * session being open.
     */
    private void setupHttpSession(WebRequest request, ConnectionContext sessionContext) {
        RequestContext requestContext = request.getRequestContext();
        requestContext.setSession(sessionContext);
        requestContext.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
        // When an auto-logout setting exists, a token with its timeout and cancel timeout is put
        // in the HTTP session under the token class name.
        if (autoLogoutTimeout != null) {
            AutoLogoutToken token = new AutoLogoutToken(autoLogoutTimeout.getValue(),
                autoLogoutTimeout.getCancelTimeout());
            requestContext.setHttpSessionAttribute(AutoLogoutToken.class.getName(), token);
        }
    }

    /**
     * Serves a download without a login. A temporary connection context and operation context are
     * created just for this request, and the TransferActionRequest is dispatched. The connection
     * is disconnected afterwards whenever one was created. A ProcessException answers 403, and any
     * other exception answers 500.
     */
    private void proccessDownloadRequest(WebRequest request) {
        ConnectionContext sessionContext = null;
        try {
            // Checked before the connection is created, so a stopped domain leaves sessionContext
            // null and the finally block has nothing to disconnect.
            assertDomainStarted();
            sessionContext = createSession(request.getRequest());
            SessionContext context =
                newOperationContext(sessionContext.getConnection(), request);
            OperationContextHolder.OPERATION_CONTEXT.set(sessionContext, context);
            request.getRequestContext().setSession(sessionContext);
            operationService.close(context);
            new TransferActionRequest(request.getRequestContext(), request.getResponseContext()).dispatch();
        } catch (ProcessException e) {
            logError(STRINGS[36], e);
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logError(STRINGS[36], e);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            if (sessionContext != null) {
                sessionContext.disconnect();
            }
            request.setHandled();
        }
    }

    /**
     * Requires POST and a full login, then dispatches the ad hoc transfer page within that login.
     * The session is closed in finally whether or not the login succeeded. A ProcessException
     * answers 403, and any other exception answers 500.
     */
    private void proccessGenerateEmailRequest(WebRequest request) {
        RequestContext requestContext = request.getRequestContext();
        ResponseContext responseContext = request.getResponseContext();
        try {
            assertDomainStarted();
            assertIsTrue(isPostMethod(requestContext), STRINGS[9], null);
            login(request, requestContext);
            new AdHocTransferPage(requestContext, responseContext).dispatch();
        } catch (ProcessException e) {
            logError(STRINGS[38], e);
            sendError(request.getResponse(), HttpServletResponse.SC_FORBIDDEN);
        } catch (Exception e) {
            logError(STRINGS[38], e);
            sendError(request.getResponse(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            requestContext.closeSession();
            request.setHandled();
        }
    }

    /**
     * Runs a command for a logged-in user. Any response result saved for the servlet request is
     * carried into the response context, then the command's message is created and dispatched; a
     * paused domain is accepted. On failure the error is logged with the command name and the
     * login page is shown, with either the ProcessException keys or the generic STRINGS[43] key.
     */
    private void proccessSessionRequest(String commandName, WebRequest request) {
        try {
            assertDomainActive();

            RequestContext requestContext = request.getRequestContext();
            ResponseContext responseContext = request.getResponseContext();
            // WebTools may return a result saved for this servlet request; when it returns null,
            // the response context keeps its current result.
            ResponseResult responseResult = WebTools.getResponseResult(request.getRequest());
            if (responseResult != null) {
                responseContext.setResult(responseResult);
            }

            createMessage(commandName, requestContext, responseContext).dispatch();
        } catch (ProcessException e) {
            logError(String.format(STRINGS[53], commandName), e);
            e.setupResult(request.getResponseResult());
            renderLoginView(request);
        } catch (Exception e) {
            logError(String.format(STRINGS[53], commandName), e);
            request.getResponseResult().setErrorKey(STRINGS[43]);
            renderLoginView(request);
        } finally {
            request.setHandled();
        }

    }

    /**
     * Looks up the message class stored in the session's attributes under the command name and
     * builds it through its (RequestContext, ResponseContext) constructor. For example, a command
     * with no such attribute falls back to RefreshMsg and logs a warning. A class without that
     * constructor, or one whose constructor throws, fails here, and the caller then shows the
     * login page.
     */
    @SuppressWarnings("unchecked")
    private WebMsg createMessage(String commandName, RequestContext requestContext, ResponseContext responseContext)
        throws Exception {
        Class<? extends WebMsg> msgClass = (Class<? extends WebMsg>)
            requestContext.getSession().getAttribute(commandName);
        if (msgClass == null) {
            msgClass = RefreshMsg.class;
            logUnsupportedCommand(commandName);
        }

        return msgClass.getConstructor(RequestContext.class, ResponseContext.class).newInstance(requestContext,
            responseContext);
    }

    /**
     * Builds the per-request operation context from the connection's local and remote endpoints.
     * trusted simply follows whether the servlet request arrived over a secure channel, so a
     * request where isSecure is false is never marked trusted.
     */
    private SessionContext newOperationContext(Connection connection, WebRequest request) {
        SessionContext context = new SessionContext(
            new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
            new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));
        context.secureMode = request.getRequest().isSecure();
        context.trusted = context.secureMode;
        return context;
    }

    /**
     * A request counts as a command only when its request context holds a session that is not
     * closed.
     */
    private boolean isCommandRequest(WebRequest request) {
        ConnectionContext sessionContext = request.getRequestContext().getSession();
        return sessionContext != null && !sessionContext.isClosed();
    }

    /**
     * Compares the servlet method ignoring case, so get and GET both match.
     */
    private boolean isGetMethod(RequestContext requestContext) {
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isPostMethod(RequestContext requestContext) {
        return POST_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    /**
     * The overloads taking a RequestContext read the scheme from its servlet request. The String
     * forms are also used directly for event names and for the scheme check in isServicedRequest.
     */
    private boolean isHttpScheme(RequestContext requestContext) {
        return isHttpScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext requestContext) {
        return isHttpsScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * True when the scheme is HTTP and HTTP is allowed, or HTTPS and HTTPS is allowed; a null or
     * other scheme is never allowed.
     */
    private boolean isSchemeAllowed(String scheme) {
        return (isHttpScheme(scheme) && httpAllowed)
            || (isHttpsScheme(scheme) && httpsAllowed);
    }

    /**
     * Tries to send a full error response. If that fails with IOException, it logs a warning and
     * still sets the status code.
     */
    private void sendError(HttpServletResponse response, int errorCode) {
        try {
            response.sendError(errorCode);
        } catch (IOException e) {
            logger.log(Level.WARNING, STRINGS[16] + errorCode, e);
            response.setStatus(errorCode);
        }
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[17]);
        }
    }

    /**
     * Logs the domain name at INFO and the full configuration from toString at CONFIG. The level
     * check keeps toString from running when CONFIG is off.
     */
    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(STRINGS[10], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(STRINGS[13], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[7]);
        }
    }

    /**
     * Warnings include the exception so that its stack trace reaches the log.
     */
    private void logError(String errorMessage, Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, errorMessage, e);
        }
    }

    /**
     * Used when createMessage falls back to RefreshMsg; the format receives the unknown command
     * name.
     */
    private void logUnsupportedCommand(String commandName) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(STRINGS[0], commandName));
        }
    }

    /**
     * Prepares input for decode. An input of exactly one character is first XORed with 91, while
     * longer or empty input passes through unchanged. The array comes from toCharArray, so decode
     * may change it in place.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 91;
        }
        return chars;
    }

    /**
     * XORs each character with the key entry at its position modulo the key length. With the
     * five-entry MAGIC, position 5 reuses MAGIC[0] and position 6 uses MAGIC[1]. A one-character
     * input therefore ends up XORed with 91 and then with MAGIC[0]. The result is interned, so
     * equal decoded constants share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= MAGIC[i % MAGIC.length];
        }
        return new String(chars).intern();
    }
}
