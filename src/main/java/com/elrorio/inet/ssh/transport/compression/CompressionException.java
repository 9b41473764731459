package com.elrorio.inet.ssh.transport.compression;

/**
 * Thrown when a payload can't be compressed or decompressed.
 */
public class CompressionException extends com.elrorio.inet.ssh.transport.TransportException {

    /**
     * When receiveMessage gets this, Transport sends DISCONNECT reason 6 and closes.
     */
    public CompressionException(String message, Exception cause) {
        super(message);
        initCause(cause);
    }
}
