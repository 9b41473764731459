package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * Source of connections: connects to a peer (active) or accepts a peer (passive).
 */
public interface Connector {

    String getAddress();

    int getPort();

    long getTimeout() throws IOException;

    void setTimeout(long timeout) throws IOException;

    /**
     * Each call yields a new connection. The passive socket implementation blocks until a peer
     * arrives or the timeout expires.
     */
    Connection openConnection() throws IOException;

    void close();
}
