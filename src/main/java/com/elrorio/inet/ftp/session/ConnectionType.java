package com.elrorio.inet.ftp.session;

/**
 * The direction of a data transfer: from the client to the server (inbound) or back (outbound).
 */
public enum ConnectionType {
    /**
     * There are only these two directions, so a switch over both constants is complete.
     */
    CLIENT_SERVER,
    SERVER_CLIENT
}
