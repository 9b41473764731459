package com.elrorio.util.net;

/**
 * Opens connections to a peer, one for each call.
 *
 * @param <C> connection type
 */
public interface Connector<C extends Connection> {

    /**
     * Each call opens a new connection. A failure to open is raised as ConnectionException.
     */
    C connect() throws ConnectionException;
}
