package com.elrorio.inet.ftp;

/**
 * An IPv4 address and port, as PORT and PASV write them.
 */
public final class Entry2 {
    private final byte[] address;
    private final int port;

    public Entry2(byte[] address, int port) {
        // The array is cloned here and in getAddress, so no caller shares the stored bytes.
        this.address = address.clone();
        this.port = port;
    }

    public byte[] getAddress() {
        return address.clone();
    }

    public int getPort() {
        return port;
    }
}
