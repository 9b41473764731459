/*
 * Predicate that matches a ConnectionInfo whose underlying connection has exactly the given local
 * address and port and remote address and port.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.UnaryPredicate;

public class ConnectionAddressPredicate extends UnaryPredicate<ConnectionInfo> {

    public ConnectionAddressPredicate(String localAddress, int localPort, String remoteAddress, int remotePort) {
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
    }

    public boolean evaluate(ConnectionInfo connectionInfo) {
        // All four parts must match. Addresses are compared with equals against the stored strings
        // and ports with ==, so a null address from the connection throws NullPointerException.
        return connectionInfo.connection.getLocalAddress().equals(localAddress) &&
                connectionInfo.connection.getLocalPort() == localPort &&
                connectionInfo.connection.getRemoteAddress().equals(remoteAddress) &&
                connectionInfo.connection.getRemotePort() == remotePort;
    }

    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;
}
