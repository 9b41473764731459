/*
 * Exposes the platform MBean server over a remote JMX connector whose host, RMI registry port and
 * enabled flag come from a configuration file, and checks administrators as JMX credentials. On
 * start it loads the configuration, falling back to the default, fetches the platform MBean
 * server, opens the connector if enabled, and attaches to the event context for requests that read
 * or replace the configuration. A replace request saves the new configuration, tears the connector
 * down and restarts it only when enabled. Stop closes connector and registry and detaches the
 * handlers. Log texts and format strings come from a static table built at class load.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.JmxServiceConfigRequest;
import com.elrorio.inet.mft.JmxServiceConfigRequestHandler;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.JmxServiceConfigurationRequest;
import com.elrorio.inet.mft.JmxServiceConfigurationRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

public class JmxService extends AbstractService<EventContext>
        implements JMXAuthenticator, JmxServiceConfigurationRequestHandler, JmxServiceConfigRequestHandler {

    /**
     * Format string for the connector address, filled in startConnector with the configured host
     * and port, in that order.
     */
    private static final String jmxUrlFormat = decodeString(prepareChars(
            ""));
    /**
     * Format string given the name passed to registerMBean to build its ObjectName.
     */
    private static final String mbeanNameFormat = decodeString(prepareChars(
            ""));

    private final DataFile<JmxServiceConfiguration> configFile;
    private final JmxServiceConfiguration defaultConfiguration;
    private final AdministratorSynchronizer userDirectory;
    private final Logger logger;

    /**
     * Set by actualStart through loadConfiguration and replaced by handleJmxServiceConfigRequest;
     * the request handlers that read it are attached only after it is loaded.
     */
    private JmxServiceConfiguration configuration;
    /**
     * Registry and connector are non-null only while a connector is up; the stop helpers null them
     * only after a successful shutdown, so a failed stop leaves them for the next attempt.
     */
    private Registry rmiRegistry;
    private MBeanServer mbeanServer;
    private JMXConnectorServer connectorServer;

    public JmxService(DataFile<JmxServiceConfiguration> configFile, JmxServiceConfiguration defaultConfiguration, AdministratorSynchronizer userDirectory) {
        super();
        boolean flip = DomainServiceManager.firstOnly;

        Assert.notNull(configFile);
        this.configFile = configFile;

        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;

        Assert.notNull(userDirectory);
        this.userDirectory = userDirectory;

        this.logger = Logger.getLogger(messages[3]);

        logStartup();
        if (flip)
            AbstractEvent.flipped = !AbstractEvent.flipped;
    }

    /**
     * Called by the connector for each client connection: the credentials must be a String array
     * with a username at index 0 and a password hash at index 1. Any failure, whether a wrong
     * type, a short array, an error from the lookup or a disabled administrator, becomes a
     * SecurityException with a fixed message, so the cause is not passed to the client; success
     * returns an empty Subject.
     */
    public Subject authenticate(Object credentials) {
        boolean flip = DomainServiceManager.firstOnly;
        Subject subject;

        try {
            String[] usernameAndPassword = (String[]) credentials;
            checkUserEnabled(usernameAndPassword[0], usernameAndPassword[1]);
            subject = new Subject();
        } catch (Exception e) {
            throw new SecurityException(messages[8]);
        }
        if (AbstractEvent.flipped)
            DomainServiceManager.firstOnly = !flip;
        return subject;
    }

    /**
     * Answers a read request by placing the current configuration into it.
     */
    public void handle(JmxServiceConfigurationRequest request, EventContext context) {
        request.setConfiguration(configuration);
    }

    /**
     * Does nothing when the requested configuration equals the current one. Otherwise order
     * matters: the file is written first, so a write failure leaves connector and configuration
     * untouched; the old connector is stopped before a registry is recreated, since the new one
     * may use the same port; and the field is swapped before startConnector, which reads host and
     * port from it.
     */
    public void handleJmxServiceConfigRequest(JmxServiceConfigRequest request, EventContext context)
            throws Request.RequestException {
        try {
            JmxServiceConfiguration newConfiguration = request.getConfiguration();
            if (!configuration.equals(newConfiguration)) {
                saveConfiguration(newConfiguration);
                stopConnector();
                configuration = newConfiguration;
                if (configuration.isEnabled()) {
                    startConnector();
                }
            }
        } catch (Exception e) {
            // Every failure, including a connector start that fails after the swap, goes back to
            // the sender wrapped with the request.
            throw new Request.RequestException(request, e);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        // Configuration must be loaded and the MBean server fetched before startIfEnabled, because
        // startConnector reads both.
        loadConfiguration();
        mbeanServer = ManagementFactory.getPlatformMBeanServer();
        if (configuration.isEnabled()) {
            // A connector failure is only logged, so the service still starts and a later config
            // request can retry.
            startIfEnabled();
        }
        // Handlers are attached last, once configuration is non-null.
        attachListeners();
        logStarted();
    }

    @Override
    protected void actualStop() {
        stopConnector();
        detachListeners();
        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    /**
     * Works only after actualStart has set mbeanServer; the MBean server rejects a second
     * registration under the same ObjectName.
     */
    public void registerMBean(String name, Object mbean) throws Exception {
        ObjectName objectName = new ObjectName(String.format(mbeanNameFormat, name));
        mbeanServer.registerMBean(mbean, objectName);
    }

    @Override
    public String toString() {
        // Also called from logStartup during construction, when configuration is still null.
        return messages[12] + configFile + messages[13] + configuration + '}';
    }

    private void attachListeners() {
        context.attach(this, JmxServiceConfigurationRequest.class);
        context.attach(this, JmxServiceConfigRequest.class);
    }

    private void detachListeners() {
        context.detach(this, JmxServiceConfigurationRequest.class);
        context.detach(this, JmxServiceConfigRequest.class);
    }

    private void startConnector() throws Exception {
        // Creates an RMI registry inside this JVM on the configured port; creation fails if the
        // port is taken, which is why reconfiguration stops the old connector first.
        rmiRegistry = LocateRegistry.createRegistry(configuration.getPort());

        String url = String.format(jmxUrlFormat, configuration.getHost(), configuration.getPort());
        // The environment map carries this service under a key from the message table, and the
        // connector serves the MBean server fetched in actualStart.
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(url),
                CollectionTools.map(Pair.pair(messages[1], (Object) this)), mbeanServer);
        connectorServer.start();
    }

    private void stopConnector() {
        // Connector server is stopped before its registry is unexported; each step logs its own
        // failure and does not prevent the other.
        stopConnectorServer();
        unexportRegistry();
    }

    private void startIfEnabled() {
        try {
            startConnector();
        } catch (Exception e) {
            logStartError(e);
        }
    }

    private void loadConfiguration() {
        // An unreadable file and a failed read both fall back to the default configuration, logged
        // at CONFIG and WARNING respectively.
        if (!configFile.readAllowed()) {
            logDefaultConfigUsed();
            this.configuration = defaultConfiguration;
            return;
        }

        try {
            this.configuration = configFile.read();
        } catch (Exception e) {
            logLoadError(e);
            this.configuration = defaultConfiguration;
        }
    }

    private void saveConfiguration(JmxServiceConfiguration configuration) throws Exception {
        configFile.write(configuration);
    }

    private void unexportRegistry() {
        if (rmiRegistry == null) {
            return;
        }
        try {
            // Forced unexport closes the registry even while calls are in progress, releasing its
            // port.
            UnicastRemoteObject.unexportObject(rmiRegistry, true);
            rmiRegistry = null;
        } catch (Exception e) {
            logStopError(e);
        }
    }

    private void stopConnectorServer() {
        if (connectorServer == null) {
            return;
        }
        try {
            connectorServer.stop();
            connectorServer = null;
        } catch (Exception e) {
            logStopError(e);
        }
    }

    private void checkUserEnabled(String username, String passwordHash) throws Exception {
        // Lookup uses username and hash together; a found but disabled account throws here, and
        // authenticate turns that into a SecurityException.
        if (userDirectory.findAdministrator(username, passwordHash).isEnabled()) {
            return;
        }

        throw new Exception(messages[11]);
    }

    private void logStartup() {
        // Each log helper checks the level first, so toString is built only when CONFIG logging is
        // on.
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[2]);

        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[7]);
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[4]);
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[0]);
    }

    private void logStopError(Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, messages[6], e);
    }

    private void logDefaultConfigUsed() {
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, messages[5]);
    }

    private void logLoadError(Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, messages[9], e);
    }

    private void logStartError(Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, messages[10], e);
    }
    /**
     * A one-character input gets this extra XOR in addition to the one applied by decodeString.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 86);
        return chars;
    }

    /**
     * Each character is XORed with one of five constants picked by its index modulo 5 (indices 0
     * and 5 use 96, indices 1 and 6 use 38, and so on), and the result is interned.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0;i < len;i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 96 : (i % 5 == 1 ? 38 : (i % 5 == 2 ? 3 : (i % 5 == 3 ? 74 : 86)))));
        }
        return new String(chars).intern();
    }

    /**
     * Table read by index throughout the class for log texts, the logger name, the authentication
     * error, the connector environment key and toString pieces; it is built at class load, before
     * any constructor uses it.
     */
    private static final String[] messages = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };
}
