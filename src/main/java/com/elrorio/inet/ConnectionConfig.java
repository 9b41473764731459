package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.net.SyncMessageConnectionImpl;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

/**
 * Settings of a {@link ConnectionClient2}: how to reach the server, the message codec, the login and the
 * transfer resources.
 */
public class ConnectionConfig {

    public final ConnectionFactory server;
    public final DataCodec<Message2> codec;
    /** Id of the first request of a session. */
    public final int requestId;
    public final ConnectionGuard<SyncMessageConnectionImpl<Message2>> connectionPool;
    /** Sends the login of a new session. */
    public final Sendable credentials;
    /**
     * Not null-checked. Any value other than NO_PROTECTION, null included, makes connect run the
     * protection step.
     */
    public final ProtectionLevel protectionLevel;
    public final ExecutorService executor;
    /** Size of the upload buffer in bytes. */
    public final int bufferSize;
    public final Logger logger;

    public ConnectionConfig(ConnectionFactory server, DataCodec<Message2> codec, int requestId,
                            ConnectionGuard<SyncMessageConnectionImpl<Message2>> connectionPool, Sendable credentials,
                            ProtectionLevel protectionLevel, ExecutorService executor, int bufferSize, Logger logger) {
        Assert.notNull(server);
        this.server = server;
        Assert.notNull(codec);
        this.codec = codec;
        // Not checked, so any int is accepted.
        this.requestId = requestId;
        Assert.notNull(connectionPool);
        this.connectionPool = connectionPool;
        Assert.notNull(credentials);
        this.credentials = credentials;
        this.protectionLevel = protectionLevel;
        Assert.notNull(executor);
        this.executor = executor;
        // Must be greater than 0. The int is widened to long for the check.
        Assert.greater(bufferSize, 0L, "bufferSize");
        this.bufferSize = bufferSize;
        Assert.notNull(logger);
        this.logger = logger;
    }
}
