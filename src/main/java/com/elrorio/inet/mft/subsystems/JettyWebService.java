/*
 * Runs an embedded Jetty server hosting one web application, with optional HTTP and HTTPS
 * connectors built from a WebConfiguration, and keeps it in step with events on the EventContext.
 * actualStart loads the stored configuration, or the default, then builds the server and web app
 * context, registers handlers, adds connectors and starts Jetty; actualStop detaches handlers and
 * stops it. A WebConfigurationRequest2 stops the server and swaps connectors if the configuration
 * changed. It then saves properties, content and configuration, restarts and posts a change event.
 * Before each HTTPS connector is built, the key pair for the configured alias is written into
 * keystoreFile, which Jetty reads as key and trust store.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.KeyMapsEvent;
import com.elrorio.inet.mft.DomainHandler;
import com.elrorio.inet.mft.KeyPairRequest;
import com.elrorio.inet.mft.PartnerHandler;
import com.elrorio.inet.mft.UriRequest;
import com.elrorio.inet.mft.WebConfigurationRequest;
import com.elrorio.inet.mft.WebConfigurationRequestHandler;
import com.elrorio.inet.mft.WebConfigurationRequest2;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.events.KeystoreChangedEvent;
import com.elrorio.inet.mft.events.WebServiceConfigurationChangedEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContextImpl;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.service.AbstractService;

import java.io.File;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.http.ssl.SslContextFactory;
import org.eclipse.jetty.server.AbstractConnector;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.webapp.WebAppContext;

public class JettyWebService extends AbstractService<EventContext> implements DomainCreatedEvent.Handler, DomainDeletedEvent.Handler, DomainHandler, WebConfigurationRequestHandler, KeystoreChangedEvent.Handler, PartnerHandler {

    /**
     * Persistent copy of the configuration; readAllowed decides whether loadConfiguration reads it
     * at all.
     */
    private final DataFile<WebConfiguration> configStore;
    /**
     * Returned by loadConfiguration whenever the store cannot or may not be read; it is never
     * written back.
     */
    private final WebConfiguration defaultConfiguration;
    /**
     * Holds the tagged properties and byte content returned by process, plus the owner, label and
     * category used for the web app context and URIs.
     */
    private final TaggedPropertiesStore settings;
    /**
     * Rewritten by exportKeyEntry each time an HTTPS connector is created, then handed to Jetty as
     * both keystore and truststore path.
     */
    private final File keystoreFile;
    private final String keystorePassword;
    private final Logger logger;

    /**
     * Null until actualStart runs; the request and event handlers read it without a null check, so
     * they rely on the service having started.
     */
    WebConfiguration configuration;
    private Server server;
    /**
     * Null when the matching protocol is disabled; replaceConnector keeps these fields equal to
     * what the server currently holds.
     */
    private Connector httpConnector;
    private Connector httpsConnector;

    public static int logCount;

    /**
     * Every argument must be non-null. The startup log includes toString, which at this point
     * shows configuration, server and connectors as null.
     */
    public JettyWebService(DataFile<WebConfiguration> configStore, WebConfiguration defaultConfiguration, TaggedPropertiesStore settings, File keystoreFile, String keystorePassword) throws Exception {
        Assert.notNull(configStore);
        this.configStore = configStore;
        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        Assert.notNull(settings);
        this.settings = settings;
        Assert.notNull(keystoreFile);
        this.keystoreFile = keystoreFile;
        Assert.notNull(keystorePassword);
        this.keystorePassword = keystorePassword;
        this.logger = Logger.getLogger(strings[16]);
        logStartup();
    }

    public void handle(DomainCreatedEvent event, EventContext context) {
        // Each new domain gets this service as its UriRequest handler, and the handler is removed
        // again when the domain is deleted.
        event.getDomain().attach((Request.RequestHandler) this, UriRequest.class);
    }

    public void handle(DomainDeletedEvent event, EventContext context) {
        event.getDomain().detach((Request.RequestHandler) this, UriRequest.class);
    }

    public synchronized void process(WebConfigurationRequest request, EventContext context) {
        // Answers with the current in-memory configuration together with every stored tagged
        // property and the stored byte content.
        request.setValues(configuration, settings.loadAll(), settings.readBytes());
    }

    public synchronized void visitWebConfigurationRequest(WebConfigurationRequest2 request, EventContext context) throws Request.RequestException {
        WebConfiguration newConfiguration = request.getConfiguration();
        try {
            // The server is stopped before connectors are removed or added. Errors from stopping
            // are logged, not thrown, so the update continues.
            stopServer();
            // If the new configuration equals the current one, the existing connectors are kept
            // and no key export takes place.
            if (!configuration.equals(newConfiguration)) {
                httpConnector = replaceConnector(httpConnector, createHttpConnector(newConfiguration));
                httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(newConfiguration));
            }
            settings.saveAll(request.getTaggedProperties());
            // Empty content leaves the previously stored bytes in place.
            if (request.getContent().length > 0) {
                settings.writeBytes(request.getContent());
            }
            // If any earlier step throws, the configuration field keeps its old value, connectors
            // may already be replaced, the server is not restarted, and the cause is wrapped in a
            // RequestException.
            configStore.write(newConfiguration);
            configuration = newConfiguration;
            // startServer logs failures instead of throwing, so the change event is posted even
            // when Jetty fails to start.
            startServer();
            this.context.post(new WebServiceConfigurationChangedEvent(configuration, request.getTaggedProperties(), request.getContent()));
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    public synchronized void handle(KeystoreChangedEvent event, EventContext context) {
        // Only the HTTPS connector depends on the keystore, so with HTTPS off there is nothing to
        // rebuild.
        if (!configuration.getHttpsEnabled()) {
            return;
        }
        try {
            // The server is stopped and started around the swap. A failure at any step is only
            // logged and can leave the server stopped.
            server.stop();
            httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
            server.start();
        } catch (Exception e) {
            logKeystoreFailure(e);
        }
    }

    /**
     * Builds the public URI of the web app from the configured address and port of the chosen
     * protocol and the settings label; the request's enabled flag selects HTTPS values.
     */
    public void handle(UriRequest uriRequest, EventContext context) throws Request.RequestException {
        String protocol;
        String host;
        int port;
        if (uriRequest.isEnabled()) {
            protocol = strings[23];
            host = configuration.getHttpsAddress();
            port = configuration.getHttpsPort();
            if (logCount != 0) {
                protocol = strings[21];
                host = configuration.getHttpAddress();
                port = configuration.getHttpPort();
            }
        } else {
            protocol = strings[21];
            host = configuration.getHttpAddress();
            port = configuration.getHttpPort();
        }
        // normalize removes redundant path segments such as "./" that the formatted label could
        // produce.
        uriRequest.setUri(URI.create(String.format(strings[22], protocol, host, port, settings.getLabel())).normalize());
    }

    /**
     * keystorePassword is not among the fields listed here, so CONFIG logging does not print it.
     */
    public String toString() {
        int count = logCount;
        String s = strings[11] + configStore + strings[14] + defaultConfiguration + strings[13] + settings + strings[7] + keystoreFile + strings[15] + strings[12] + configuration + strings[10] + server + strings[8] + httpConnector + strings[9] + httpsConnector + '}';
        if (AbstractEvent.counterEnabled) {
            count++;
            logCount = count;
        }
        return s;
    }

    /**
     * The configuration is loaded first because the connectors and URI handling read it. Connector
     * or start failures are logged and not rethrown, so actualStart returns normally even when
     * Jetty is not running.
     */
    protected void actualStart() throws Exception {
        configuration = loadConfiguration();
        server = new Server();
        registerHandlers();
        server.setHandler(createWebAppContext());
        // Makes Jetty stop its server when the JVM shuts down, even without actualStop.
        server.setStopAtShutdown(true);
        server.setSendServerVersion(false);
        try {
            // At first start both connector fields are null, so replaceConnector only adds.
            httpConnector = replaceConnector(httpConnector, createHttpConnector(configuration));
            httpsConnector = replaceConnector(httpsConnector, createHttpsConnector(configuration));
            server.start();
            logStarted();
        } catch (Exception e) {
            logStartError(e);
        }
    }

    /**
     * Handlers are detached before stopping so that no new configuration or keystore events
     * restart the server during shutdown.
     */
    protected void actualStop() {
        unregisterHandlers();
        stopServer();
        logStopped();
    }

    /**
     * Only logs; the Server instance is kept.
     */
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * The casts select the event or request overload of attach; detach in unregisterHandlers must
     * use the same five registrations.
     */
    private void registerHandlers() {
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.attach((Event.EventHandler) this, DomainDeletedEvent.class);
        context.attach((Event.EventHandler) this, KeystoreChangedEvent.class);
        context.attach((Request.RequestHandler) this, WebConfigurationRequest.class);
        context.attach((Request.RequestHandler) this, WebConfigurationRequest2.class);
    }

    private void unregisterHandlers() {
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.detach((Event.EventHandler) this, DomainDeletedEvent.class);
        context.detach((Event.EventHandler) this, KeystoreChangedEvent.class);
        context.detach((Request.RequestHandler) this, WebConfigurationRequest.class);
        context.detach((Request.RequestHandler) this, WebConfigurationRequest2.class);
    }

    /**
     * Start failures are logged as warnings, never rethrown, so callers carry on.
     */
    private void startServer() {
        try {
            server.start();
        } catch (Exception e) {
            logKeystoreFailure(e);
        }
    }

    private void stopServer() {
        try {
            server.stop();
        } catch (Exception e) {
            logConnectorError(e);
        }
    }

    /**
     * The default is used when reading is disallowed or when read throws; only the latter is
     * logged as a warning.
     */
    private WebConfiguration loadConfiguration() {
        if (!configStore.readAllowed()) {
            logDefaultConfiguration();
            return defaultConfiguration;
        }
        try {
            return configStore.read();
        } catch (Exception e) {
            logLoadFailure(e);
            return defaultConfiguration;
        }
    }

    /**
     * The label used here as the context path is the same one placed in URIs by the UriRequest
     * handler. The attribute gives the web app access to this service's event context.
     */
    private WebAppContext createWebAppContext() {
        WebAppContext context = new WebAppContext(settings.getOwner(),settings.getLabel());
        context.setSessionHandler(new SessionIdHandler(strings[3]));
        context.setTempDirectory(new File(settings.getCategory()));
        context.setAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY, new WebApplicationContextImpl(this.context));
        context.addLifeCycleListener(new ServerStartListener(this));
        context.addLifeCycleListener(new WebAppTempDirInitializer(this));
        return context;
    }

    /**
     * Returns null when HTTP is disabled; replaceConnector treats null as no connector.
     */
    private Connector createHttpConnector(WebConfiguration configuration) {
        if (!configuration.getHttpEnabled()) {
            return null;
        }
        Connector connector = new SelectChannelConnector();
        connector.setHost(configuration.getHttpAddress());
        connector.setPort(configuration.getHttpPort());
        applyForwardingHeaders(connector, configuration);
        return connector;
    }

    /**
     * The key entry is exported before the factory is set up so that the file Jetty opens holds
     * the current key. Excluded ciphers are set only when configured, otherwise Jetty's defaults
     * stay.
     */
    private SslConnector createHttpsConnector(WebConfiguration configuration) throws Exception {
        if (!configuration.getHttpsEnabled()) {
            return null;
        }
        exportKeyEntry(configuration.getKeyAlias());
        SslContextFactory factory = new SslContextFactory();
        factory.setKeyStore(keystoreFile.getAbsolutePath());
        factory.setKeyStorePassword(keystorePassword);
        factory.setKeyManagerPassword(keystorePassword);
        factory.setTrustStore(keystoreFile.getAbsolutePath());
        factory.setTrustStorePassword(keystorePassword);
        factory.setNeedClientAuth(configuration.isClientCertificateRequired());
        factory.setAllowRenegotiate(configuration.isSslRenegotiationAllowed());
        if (configuration.getExcludedCiphers() != null) {
            factory.setExcludeCipherSuites(configuration.getExcludedCiphers());
        }
        SslConnector connector = new SslSelectChannelConnector(factory);
        connector.setHost(configuration.getHttpsAddress());
        connector.setPort(configuration.getHttpsPort());
        applyForwardingHeaders(connector, configuration);
        return connector;
    }

    /**
     * Removes the old connector, adds the new one and returns it for the caller to store; a null
     * on either side is skipped. For example, when HTTP is turned off, the old HTTP connector is
     * removed and the field becomes null.
     */
    private Connector replaceConnector(Connector oldConnector, Connector newConnector) {
        if (oldConnector != null) {
            server.removeConnector(oldConnector);
        }
        if (newConnector != null) {
            server.addConnector(newConnector);
        }
        return newConnector;
    }

    /**
     * Forwarded-header handling is turned on only when a valid server name is configured and the
     * connector is an AbstractConnector; the host header is then fixed to that name.
     */
    private void applyForwardingHeaders(Connector connector, WebConfiguration configuration) {
        String serverName = configuration.getServerName();
        if (!StringTools.isValidString(serverName)) {
            return;
        }
        if (!AbstractConnector.class.isAssignableFrom(connector.getClass())) {
            return;
        }
        AbstractConnector abstractConnector = (AbstractConnector) connector;
        abstractConnector.setForwarded(true);
        abstractConnector.setForwardedForHeader("");
        abstractConnector.setForwardedHostHeader("");
        abstractConnector.setForwardedServerHeader("");
        abstractConnector.setHostHeader(serverName);
    }

    /**
     * Builds a new store holding the key pair for the alias, protected by keystorePassword, adds
     * the certificates from the certificate map if there is one, and writes the store to
     * keystoreFile.
     */
    private void exportKeyEntry(String alias) throws Exception {
        char[] password = keystorePassword.toCharArray();
        KeyStore store = KeyStoreTools.create(strings[18], "", null);
        KeyPairRequest keyPairRequest = context.post(new KeyPairRequest(alias));
        store.setKeyEntry(alias, keyPairRequest.getPrivateKey(), password, keyPairRequest.getCertificates());
        CertificateMap map = new KeyMapsEvent(context).dispatch().getCertificateMap();
        if (map != null) {
            copyCertificates(map, store, alias);
        }
        JCE.keyStoreFile(new FileSource(keystoreFile), keystorePassword).write(store);
    }

    private void copyCertificates(CertificateMap map, KeyStore store, String alias) throws KeyStoreException {
        List<String> aliases = Arrays.asList(map.getAliases());
        for (String each : aliases) {
            Certificate certificate = map.get(each).getCertificate();
            // A certificate whose alias equals the key alias is stored under a new alias, because
            // KeyStore.setCertificateEntry throws when the alias already names a key entry.
            store.setCertificateEntry(each.equals(alias) ? uniqueAlias(each, aliases) : each, certificate);
            if (logCount != 0) {
                return;
            }
        }
    }

    /**
     * Appends 0, 1, 2 and so on until the name is not in the list; for alias "web" with "web0"
     * present, it tries "web0" and returns "web1".
     */
    private String uniqueAlias(String alias, List<String> list) {
        int i = 0;
        String newName;
        do {
            newName = alias + i++;
        } while (list.contains(newName));
        return newName;
    }

    private void logStartup() {
        logMessage(Level.INFO, strings[19]);
        logMessage(Level.CONFIG, toString());
    }

    private void logDefaultConfiguration() {
        logMessage(Level.CONFIG, strings[6]);
    }

    private void logLoadFailure(Throwable e) {
        logMessageWithError(Level.WARNING, strings[17], e);
    }

    private void logKeystoreFailure(Throwable e) {
        logMessageWithError(Level.WARNING, strings[4], e);
    }

    private void logStarted() {
        logMessage(Level.INFO, strings[5]);
        logMessage(Level.CONFIG, toString());
    }

    private void logStartError(Exception e) {
        logMessageWithError(Level.WARNING, strings[0], e);
    }

    private void logStopped() {
        logMessage(Level.INFO, strings[2]);
    }

    private void logDisposed() {
        logMessage(Level.INFO, strings[1]);
    }

    private void logConnectorError(Exception e) {
        logMessageWithError(Level.WARNING, strings[20], e);
    }

    private void logMessage(Level level, String message) {
        logMessageWithError(level, message, null);
    }

    /**
     * The level check avoids building a log record for levels that are off; a null throwable logs
     * the message alone.
     */
    private void logMessageWithError(Level level, String message, Throwable e) {
        if (logger.isLoggable(level)) {
            logger.log(level, message, e);
        }
    }

    /**
     * Built at class initialisation; each index is fixed by its use in the logging, URI and
     * keystore code.
     */
    private static final String[] strings = new String[]{decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
            decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("")),
            decode(toChars("")),decode(toChars("")),decode(toChars("")),decode(toChars("") )};

    // Decodes the entries of the string table.
    private static char[] toChars(String s){
        // Single-character inputs are XORed with '+' here before decode applies its five
        // position-based keys.
        char[]chars=s.toCharArray();
        if(chars.length==1)
            chars[0]^='+';
        return chars;
    }

    private static String decode(char[]chars){
        for(int i=0,length=(chars).length;i<length;i++)
            switch(i%5){
                case 0:
                    chars[i]^='$';
                    break;
                case 1:
                    chars[i]^='}';
                    break;
                case 2:
                    chars[i]^='7';
                    break;
                case 3:
                    chars[i]^='\3';
                    break;
                default:
                    chars[i]^='+';
            }
        return new String(chars).intern();
    }

}
