package com.elrorio.inet.sftp.events;

/**
 * Sent when the client has connected to a server.
 */
public class SftpConnectedEvent extends SftpEvent {

    private final String hostname;

    public SftpConnectedEvent(Object source, String hostname) {
        super(source);
        // Stored as given, without a null check.
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Routes to connected, so listeners need no type checks.
     */
    public void acceptListener(SftpListener listener) {
        listener.connected(this);
    }
}
