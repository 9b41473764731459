package com.elrorio.inet.sftp;

/**
 * Thrown when the server speaks another SFTP protocol version than the client.
 */
public class BadVersionException extends SftpException {

    private final int clientVersion;

    private final int serverVersion;

    /**
     * The message carries both numbers; for example, client 4 and server 3 give "SFTP version 4
     * asked, server speaks 3".
     */
    public BadVersionException(int clientVersion, int serverVersion) {
        super("SFTP version " + clientVersion + " asked, server speaks " + serverVersion);
        this.clientVersion = clientVersion;
        this.serverVersion = serverVersion;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }
}
