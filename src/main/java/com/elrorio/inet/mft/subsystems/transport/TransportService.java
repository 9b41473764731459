/*
 * Runs a listening service on one host and port, with no extra data or SSL ports, dispatching
 * connections through an event context to five ProtocolEvent handlers. actualStart opens a
 * PassiveSocketConnector, binds the handlers, runs the connector in a ConnectorTask on a daemon
 * thread, and fires a ServiceStartEvent marked as success or failure. actualStop cancels the task,
 * signals the context, fires a ServiceStopEvent and unbinds the same handlers. The FTP session
 * handler is held and shown by toString but is not bound here.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.ConnectorTask;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.SignalEvent;
import com.elrorio.inet.ftp.session.FtpSessionHandler;
import com.elrorio.inet.mft.subsystems.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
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
public class TransportService extends AbstractService<EventContext> {

    private final String host;
    private final int port;
    private final WebDavConnectionHandler sessionSettings;
    private final LoginAuthenticator authSettings;
    private final UserEventListener accessSettings;
    private final UiHandler transferSettings;
    private final PasswordChangeHandler subsystemHandler;
    private final FtpSessionHandler ftpHandler;
    private final EventContext eventContext;

    private final Logger logger;

    /**
     * Set by actualStart and cleared by actualStop; toString shows its current value.
     */
    private ConnectionTask connectionTask;

    // encoded strings, decoded once at class load
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public TransportService(String host, int port, WebDavConnectionHandler sessionSettings, LoginAuthenticator authSettings, UserEventListener accessSettings, UiHandler transferSettings, PasswordChangeHandler subsystemHandler, FtpSessionHandler ftpHandler, EventContext eventContext) {
        Assert.notNull(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        Assert.notNull(sessionSettings);
        this.sessionSettings = sessionSettings;
        Assert.notNull(authSettings);
        this.authSettings = authSettings;
        Assert.notNull(accessSettings);
        this.accessSettings = accessSettings;
        Assert.notNull(transferSettings);
        this.transferSettings = transferSettings;
        Assert.notNull(subsystemHandler);
        this.subsystemHandler = subsystemHandler;
        Assert.notNull(ftpHandler);
        this.ftpHandler = ftpHandler;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        logger = Logger.getLogger(STRINGS[5]);

        logCreated();
    }

    @Override
    public String toString() {
        return STRINGS[4] + host + '\'' + STRINGS[3] + port + STRINGS[0] + ftpHandler + STRINGS[2] + eventContext + STRINGS[1] + connectionTask + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // Read before the start attempt, for the inversion applied after a successful start.
        boolean state = DomainServiceManager.firstOnly;
        try {
            // Both optional ports are passed as null, unlike in SecureTransportService.
            PassiveSocketConnector connector = new PassiveSocketConnector(host, port, null, null);
            connectionTask = new ConnectorTask(connector, STRINGS[10], eventContext, new MultiThreadedExecutor(true));
            // Handlers are bound before the thread starts, so they are registered before the task
            // runs.
            bindServices();
            Thread thread = new Thread(connectionTask);
            thread.setDaemon(true);
            thread.start();

            // Success reports the connector's own address; the failure event falls back to the
            // configured host.
            new ServiceStartEvent(context, STRINGS[9], connectionTask.getConnector().getAddress(), port, true).fire();

            logStarted();
        } catch (Exception e) {
            new ServiceStartEvent(context, STRINGS[9], host, port, false).fire();
            // The rethrow skips the flag change below, so only a successful start can alter
            // DomainServiceManager.firstOnly.
            throw e;
        }
        // When AbstractEvent.switchFlag is set, the shared firstOnly flag becomes the inverse of
        // the value read at entry, which decides whether DlpRuleEvaluator stops after its first
        // DLP entry.
        if (AbstractEvent.switchFlag) {
            DomainServiceManager.firstOnly = !state;
        }
    }

    @Override
    protected void actualStop() {
        try {
            // The address is captured before the task is cancelled and cleared.
            String address = connectionTask.getConnector().getAddress();
            connectionTask.cancel();
            connectionTask = null;

            new SignalEvent(eventContext).fire();
            new ServiceStopEvent(context, STRINGS[9], address, port).fire();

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
        // Five bindings; unbindServices must list the same handlers so that stop removes
        // everything start added.
        eventContext.bind(ProtocolEvent.class, sessionSettings);
        eventContext.bind(ProtocolEvent.class, accessSettings);
        eventContext.bind(ProtocolEvent.class, transferSettings);
        eventContext.bind(ProtocolEvent.class, authSettings);
        eventContext.bind(ProtocolEvent.class, subsystemHandler);
    }

    private void unbindServices() {
        eventContext.unbind(ProtocolEvent.class, sessionSettings);
        eventContext.unbind(ProtocolEvent.class, accessSettings);
        eventContext.unbind(ProtocolEvent.class, transferSettings);
        eventContext.unbind(ProtocolEvent.class, authSettings);
        eventContext.unbind(ProtocolEvent.class, subsystemHandler);
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[8]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(STRINGS[12], context.getName()));
        }

        // CONFIG level also logs the full toString, including the current task.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(STRINGS[7], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, STRINGS[11]);
        }
    }

    private void logStopError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, STRINGS[6], e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs get an extra XOR with 0x25 before decode.
            chars[0] ^= 0x25;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by index % 5; index 4 gives the default key 37, and index 5 starts
            // again at 98.
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
