/*
 * Synchronous request/reply session over one raw connection, wrapped with a message codec and
 * tagged with a request id. exchange pairs one send with one receive and turns a NameMessage reply
 * into a ServerErrorException, and ping uses it to check that the peer echoes the request id. A
 * ConnectionGuard can protect and unprotect the connection around other work. Opening and closing
 * are logged at FINE, each message sent or received at FINER.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.SyncMessageConnectionImpl;
import com.elrorio.util.net.SyncRawConnection;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @exclude
 */
public class MessageSession {

    /**
     * Its protect and unprotect failures reach callers as IOException.
     */
    private final ConnectionGuard<SyncMessageConnectionImpl<Message2>> protector;
    private final SyncMessageConnectionImpl<Message2> connection;
    private final int                            requestId;
    private final Logger                         logger;

    /**
     * Connection, protector and logger must be non-null; the codec is not checked here. Opening is
     * logged only after every field is set.
     */
    public MessageSession(SyncRawConnection connection, DataCodec<Message2> codec, int requestId, ConnectionGuard<SyncMessageConnectionImpl<Message2>> protector, Logger logger) {
        Assert.notNull(connection);
        this.connection = new SyncMessageConnectionImpl<Message2>(connection, codec);
        this.requestId = requestId;
        Assert.notNull(protector);
        this.protector = protector;
        Assert.notNull(logger);
        this.logger = logger;
        logOpened();
    }

    public void ping() throws IOException {
        // The reply must be an IntMessage; any other non-error type fails with ClassCastException
        // at this assignment.
        IntMessage message = exchange(new IntOperation(requestId));
        // E.g. requestId 7 with a reply count of 7 passes, a count of 8 throws IOException.
        checkRequestId(message.count);
    }

    public <M extends Message2> M exchange(Message2 operation) throws IOException {
        send(operation);
        Message2 message = receive();
        checkError(message);
        // Unchecked cast: the real type is checked only where the caller assigns the result.
        return (M) message;
    }

    public void send(Message2 message) throws IOException {
        logSending(message);
        connection.write(message);
    }

    /**
     * Every exception from send, logging included, is dropped, so the caller gets no sign the
     * write failed.
     */
    public void sendQuietly(Message2 message) {
        try {
            send(message);
        } catch (Exception ignored) {
        }
    }

    public Message2 receive() throws ConnectionException {
        Message2 message = connection.read();
        logReceiving(message);
        return message;
    }

    public void checkError(Message2 message) throws ServerErrorException {
        // A NameMessage reply is read as an error report; its name becomes the exception's text.
        if (message instanceof NameMessage) {
            throw new ServerErrorException(((NameMessage) message).name);
        }
    }

    public void protectConnection() throws IOException {
        try {
            protector.protect(connection);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public void unprotectConnection() throws IOException {
        try {
            protector.unprotect(connection);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public void close() {
        connection.close();
        logClosed();
    }

    public String toString() {
        return labels[2] + protector + labels[1] + connection + labels[0] + requestId + '}';
    }

    private void checkRequestId(int actual) throws IOException {
        if (requestId != actual) {
            throw new IOException(String.format(labels[4], requestId, actual));
        }
    }

    private void logOpened() {
        if (logger.isLoggable(Level.FINE)) {
            // The message is formatted only when FINE is enabled, so address lookups are skipped
            // otherwise.
            logger.log(Level.FINE, String.format(labels[3], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logClosed() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(labels[5], connection.getLocalAddress(), connection.getRemoteAddress()));
        }
    }

    private void logSending(Message2 message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(labels[7], connection.getLocalAddress(), connection.getRemoteAddress(), message));
        }
    }

    private void logReceiving(Message2 message) {
        if (logger.isLoggable(Level.FINER)) {
            // Arguments go remote then local, the reverse of logSending, so the log shows the
            // direction of travel.
            logger.log(Level.FINER, String.format(labels[6], connection.getRemoteAddress(), connection.getLocalAddress(), message));
        }
    }

    /**
     * Log texts built once at class load, each passing through encodeChars and then decodeString.
     */
    private static final String[] labels = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
    };

    private static char[] encodeChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] ^= 0x1d;
        }
        return ca;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, len = ca.length; i < len; i++) {
            // XORs each character in place with a key that cycles every five positions, then
            // interns the result.
            ca[i] ^= (i % 5 == 0) ? '$' : (i % 5 == 1) ? 'u' : (i % 5 == 2) ? 0x1d : (i % 5 == 3) ? 'S' : 0x1d;
        }
        return new String(ca).intern();
    }
}
