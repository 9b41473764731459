package com.elrorio.inet.ftp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An address, port and network protocol, as EPRT writes them.
 */
public final class ServerAddress {
    private final byte[] bytes;
    private final int port;
    private final TransferMode mode;

    /**
     * Port and mode are stored unchecked. A null byte array fails here with NullPointerException.
     */
    public ServerAddress(byte[] bytes, int port, TransferMode mode) {
        // Copied on the way in and in getBytes, so no caller can alter the stored address.
        this.bytes = bytes.clone();
        this.port = port;
        this.mode = mode;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public int getPort() {
        return port;
    }

    public TransferMode getMode() {
        return mode;
    }

    /**
     * Returns the address in its textual form.
     */
    public String getHost() {
        try {
            // getByAddress throws only for an array that is not 4 or 16 bytes long. That case is
            // rethrown unchecked.
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
