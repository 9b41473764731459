/*
 * Runs a server whose protocol, held as the service context, turns each accepted raw connection
 * into a message connection and handles its traffic. Once the connector is started with this
 * service as listener, onConnection asks the protocol to wrap the raw connection, records the
 * result in a synchronized list and starts it with this service as its listener. The message
 * connection then reports messages, idleness, errors and closing back here, and each is forwarded
 * to the protocol or used to update the list. Stopping touches only the connector; disposing also
 * asks the protocol to close the tracked connections.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.service.AbstractService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides common logic for start/stop/dispose asynchronous server:
 * connection establish, message handling, connection idle, connection
 * error
 *
 */
public class ServerService<M> extends AbstractService<ServerProtocol<M>> implements AsyncConnector.Listener<SyncRawConnection>, AsyncMessageConnection.Listener<M> {

    /**
     * Built once at class load; entries are picked by index in toString and the log helpers, so
     * the order of the entries must match the indexes used below.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Source of raw connections; started with this service as its listener in actualStart, and
     * stopped or disposed together with the service.
     */
    private final AsyncConnector<SyncRawConnection> connector;
    /**
     * Synchronized wrapper, so single add and remove calls from connector and connection callbacks
     * do not interleave; bulk reads go through getConnectionsCopy.
     */
    private final List<AsyncMessageConnection<M>> connections;

    private final Logger logger;

    /**
     * Creates service with specified connector
     * @param connector connector accepting incoming connections
     * @param loggerName name of the logger
     */
    public ServerService(AsyncConnector<SyncRawConnection> connector, String loggerName) {
        // A null connector is rejected before any field is set.
        Assert.notNull(connector);
        this.connector = connector;
        connections = Collections.synchronizedList(new LinkedList<AsyncMessageConnection<M>>());

        this.logger = Logger.getLogger(loggerName);
        logServiceCreated();
    }

    /**
     * If the protocol cannot wrap the raw connection, that raw connection is closed and never
     * added to the list; a wrapped connection that then fails to start is removed again in
     * startConnection.
     */
    public void onConnection(AsyncConnector<SyncRawConnection> source, SyncRawConnection base) {
        logIncomingConnection(base);
        try {
            AsyncMessageConnection<M> connection = context.createConnection(base);
            // Added before start, so a closed callback fired during or after start finds an entry
            // to remove.
            connections.add(connection);
            startConnection(connection);
        } catch (ServerProtocol.OperationException e) {
            base.close();
        }
    }

    /**
     * Any connector error stops the whole service instead of being retried or skipped.
     */
    public void onError(AsyncConnector<SyncRawConnection> source, Throwable error) {
        logConnectorError(error);
        stop();
    }

    public void onMessage(AsyncMessageConnection<M> connection, M message) {
        context.process(message, connection);
    }

    public void onIdle(AsyncMessageConnection<M> connection) {
        logConnectionIdle(connection);
        context.onConnectionIdle(connection);
    }

    /**
     * The failing connection is handed to the protocol to close; its entry leaves the list when
     * onConnectionClosed is reported.
     */
    public void onError(AsyncMessageConnection<M> connection, Throwable error) {
        logConnectionError(connection, error);
        context.close(connection);
    }

    /**
     * The only place where a successfully started connection is removed from the list.
     */
    public void onConnectionClosed(AsyncMessageConnection<M> connection) {
        logConnectionClosed(connection);
        connections.remove(connection);
    }

    public TransportAddress getBoundAddress() {
        return connector.getBoundAddress();
    }

    /**
     * Concatenates the connector, the protocol context and the connection list between label
     * entries taken from encodedStrings.
     */
    public String toString() {
        return encodedStrings[6] + connector + encodedStrings[5] + context + encodedStrings[4] + connections + '}';
    }

    /**
     * Registers this service with the connector, so onConnection and onError callbacks can only
     * arrive after this call.
     */
    protected void actualStart() throws Exception {
        connector.start(this);
        logServiceStarted();
    }

    protected void actualStop() {
        connector.stop();
        logServiceStopped();
    }

    /**
     * The connector is disposed first, then each tracked connection is closed through the
     * protocol.
     */
    protected void actualDispose() {
        connector.dispose();
        closeConnections();
        logServiceDisposed();
    }

    protected void closeConnections() {
        boolean enabled = TransportAddress.enabled;
        // obtain defensive copy of connections list to avoid concurrent modifications
        Queue<AsyncMessageConnection<M>> copy = getConnectionsCopy();
        while (!copy.isEmpty()) {
            // Each entry is taken out of the snapshot before it is closed, so the queue shrinks
            // toward empty.
            AsyncMessageConnection<M> connection = copy.remove();
            context.close(connection);
            if (enabled) {
                break;
            }
        }
    }

    /**
     * Copies while holding the list's own lock so no add or remove from a callback interleaves
     * with the copy.
     */
    protected LinkedList<AsyncMessageConnection<M>> getConnectionsCopy() {
        synchronized (connections) {
            return new LinkedList<AsyncMessageConnection<M>>(connections);
        }
    }

    /**
     * On a start failure the entry is removed before the protocol closes the connection, so the
     * list is cleaned up even if no closed callback follows.
     */
    private void startConnection(AsyncMessageConnection<M> connection) {
        try {
            connection.start(this);
        } catch (ConnectionException e) {
            logErrorStartingConnection(connection, e);
            connections.remove(connection);
            context.close(connection);
        }
    }

    /**
     * Each log helper tests the level first, so String.format and the address lookups run only
     * when the message will actually be written.
     */
    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[0]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encodedStrings[7], connector.getBoundAddress()));
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[2]);
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encodedStrings[8]);
        }
    }

    /**
     * Per-connection events log at FINE with local and remote addresses; errors log at WARNING
     * with the throwable attached.
     */
    private void logIncomingConnection(Connection base) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(encodedStrings[11], base.getLocalAddress(), base.getRemoteAddress()));
        }
    }

    private void logConnectorError(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, encodedStrings[12], error);
        }
    }

    private void logConnectionIdle(Connection connection) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(encodedStrings[1], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logConnectionError(Connection connection, Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[9], connection.getLocalAddress(), connection.getRemoteAddress()), error);
        }
    }

    private void logConnectionClosed(Connection connection) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(encodedStrings[3], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logErrorStartingConnection(Connection connection, Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[10], connection.getLocalAddress(), connection.getRemoteAddress()), error);
        }
    }

    /**
     * Returns the string's characters, XOR-ing the character only when the input has exactly one;
     * longer inputs pass through unchanged to decodeString.
     */
    private static char[] toXorChars(String chars) {
        char[] resultArr = chars.toCharArray();
        if (resultArr.length == 1)
            resultArr[0] ^= 73;
        return resultArr;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so the key pattern
     * repeats every five characters, then interns the resulting string.
     */
    private static String decodeString(char[] encodedChars) {
        char[] resultArr = encodedChars;
        int iterations = resultArr.length;
        for (int j = 0; iterations > j; ++j) {
            switch(j % 5) {
                case 0: {
                    resultArr[j] ^= 42; continue;
                }
                case 1: {
                    resultArr[j] ^= 94; continue;
                }
                case 2: {
                    resultArr[j] ^= 73; continue;
                }
                case 3: {
                    resultArr[j] ^= 41; continue;
                }
                default: {
                    resultArr[j] ^= 73; continue;
                }
            }
        }
        return new String(resultArr).intern();
    }

}
