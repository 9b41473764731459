/*
 * Runs a listening service on one host and port, with optional data and SSL ports, whose
 * connections are dispatched through an event context to a set of ProtocolEvent handlers,
 * including SSH and SFTP protocol services. actualStart opens a PassiveSocketConnector, wraps it
 * in a ConnectorTask on a daemon thread, binds every handler and fires a ServiceStartEvent;
 * actualStop cancels the task, signals the context, fires a ServiceStopEvent and unbinds the same
 * handlers. These protected hooks override AbstractService, and connectionTask is the only field
 * that changes between start and stop.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.ConnectorTask;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.SignalEvent;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.ssh.impl.ServerProtocolService;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("FieldCanBeLocal")
public class SecureTransportService extends AbstractService<EventContext> {

    private final String host;
    private final int port;
    /**
     * dataPort and sslPort are not checked and may be null; they go to the connector as given.
     */
    private final Integer dataPort;
    private final Integer sslPort;
    private final WebDavConnectionHandler settings;
    private final LoginAuthenticator authSettings;
    private final UserEventListener accessSettings;
    private final UiHandler transferSettings;
    private final ProtocolVersionForwarder sessionSettings;
    private final PasswordChangeHandler subsystemHandler;
    private final ServerProtocolService sshProtocolService;
    private final EventContext eventContext;
    private final com.elrorio.inet.sftp.impl.ServerProtocolService sftpProtocolService;

    private final Logger logger;

    /**
     * Set by actualStart and cleared by actualStop; toString shows it as null before start and
     * after stop.
     */
    private ConnectionTask connectionTask;

    // encoded strings, decoded once at class load
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    public SecureTransportService(String host, int port, Integer dataPort, Integer sslPort, WebDavConnectionHandler settings, LoginAuthenticator authSettings, UserEventListener accessSettings, UiHandler transferSettings, ProtocolVersionForwarder sessionSettings, PasswordChangeHandler subsystemHandler, ServerProtocolService sshProtocolService, com.elrorio.inet.sftp.impl.ServerProtocolService sftpProtocolService, EventContext eventContext) {
        // The shared flag is read before any checks, for the inversion at the end of the
        // constructor.
        boolean state = DomainServiceManager.firstOnly;
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        this.dataPort = dataPort;
        this.sslPort = sslPort;
        Assert.notNull(settings);
        this.settings = settings;
        Assert.notNull(authSettings);
        this.authSettings = authSettings;
        Assert.notNull(accessSettings);
        this.accessSettings = accessSettings;
        Assert.notNull(transferSettings);
        this.transferSettings = transferSettings;
        Assert.notNull(sessionSettings);
        this.sessionSettings = sessionSettings;
        Assert.notNull(subsystemHandler);
        this.subsystemHandler = subsystemHandler;
        Assert.notNull(sshProtocolService);
        this.sshProtocolService = sshProtocolService;
        Assert.notNull(sftpProtocolService);
        this.sftpProtocolService = sftpProtocolService;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        logger = Logger.getLogger(STRINGS[6]);

        logCreated();
        // When AbstractEvent.switchFlag is set, the shared DomainServiceManager.firstOnly becomes
        // the inverse of its value at entry, which changes whether DlpRuleEvaluator stops after
        // its first DLP entry.
        if (AbstractEvent.switchFlag) {
            DomainServiceManager.firstOnly = !state;
        }
    }

    @Override
    public String toString() {
        return STRINGS[7] + host + '\'' + STRINGS[13] + port + STRINGS[9] + dataPort + STRINGS[10] + sslPort + STRINGS[12] + eventContext + STRINGS[8] + sshProtocolService + STRINGS[11] + connectionTask + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        try {
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port, dataPort, sslPort);
            connectionTask = new ConnectorTask(connector, STRINGS[1], eventContext, new MultiThreadedExecutor(true));
            // Handlers are bound before the thread starts, so they are registered before the task
            // runs.
            bindServices();
            Thread thread = new Thread(connectionTask);
            // Daemon thread, so this thread alone does not keep the JVM running.
            thread.setDaemon(true);
            thread.start();

            // Success reports the connector's own address, while the failure event below can only
            // report the configured host.
            new ServiceStartEvent(context, STRINGS[2], connectionTask.getConnector().getAddress(), port, true).fire();

            logStarted();
        } catch (Exception e) {
            new ServiceStartEvent(context, STRINGS[2], host, port, false).fire();
            // Rethrown after the failure event so the caller still sees that start failed.
            throw e;
        }
    }

    @Override
    protected void actualStop() {
        try {
            // The address is read before cancel, while the task is still set.
            String address = connectionTask.getConnector().getAddress();
            connectionTask.cancel();
            connectionTask = null;

            // The context is signalled before the stop event is fired and before the handlers are
            // unbound.
            new SignalEvent(eventContext).fire();
            new ServiceStopEvent(context, STRINGS[2], address, port).fire();

            unbindServices();
            logStopped();
        } catch (Exception e) {
            logStopError(e);
        }
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private void bindServices() {
        // Eight bindings; transferSettings is bound both to the event context and to the SFTP
        // protocol service. unbindServices must mirror this list so that stop removes every
        // handler added here.
        eventContext.bind(ProtocolEvent.class, settings);
        eventContext.bind(ProtocolEvent.class, accessSettings);
        eventContext.bind(ProtocolEvent.class, transferSettings);
        sftpProtocolService.bind(ProtocolEvent.class, transferSettings);
        eventContext.bind(ProtocolEvent.class, sessionSettings);
        eventContext.bind(ProtocolEvent.class, authSettings);
        eventContext.bind(ProtocolEvent.class, sshProtocolService);
        eventContext.bind(ProtocolEvent.class, subsystemHandler);
    }

    private void unbindServices() {
        eventContext.unbind(ProtocolEvent.class, settings);
        eventContext.unbind(ProtocolEvent.class, accessSettings);
        eventContext.unbind(ProtocolEvent.class, transferSettings);
        sftpProtocolService.unbind(ProtocolEvent.class, transferSettings);
        eventContext.unbind(ProtocolEvent.class, sessionSettings);
        eventContext.unbind(ProtocolEvent.class, authSettings);
        eventContext.unbind(ProtocolEvent.class, sshProtocolService);
        eventContext.unbind(ProtocolEvent.class, subsystemHandler);
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[3]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(STRINGS[14], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            // At CONFIG level the full toString, with ports, context, SSH service and task, is
            // logged as well.
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(STRINGS[0], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[4]);
        }
    }

    private void logStopError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[5], e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs get an extra XOR with 0x67 before decode.
            chars[0] ^= 0x67;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index % 5; index 6 gives 1, so key 41.
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
