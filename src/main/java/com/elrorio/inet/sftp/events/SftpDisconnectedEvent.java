package com.elrorio.inet.sftp.events;

/**
 * Sent when the client has disconnected from a server.
 */
public class SftpDisconnectedEvent extends SftpEvent {

    private final String hostname;

    /**
     * Stored as given, without a null check.
     */
    public SftpDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Routes to disconnected, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.disconnected(this);
    }
}
