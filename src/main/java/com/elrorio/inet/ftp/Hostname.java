package com.elrorio.inet.ftp;

/**
 * An address of a given family and a port, as LPRT and LPSV write them.
 */
public final class Hostname {
    private final byte[] address;
    private final int port;
    private final TypeKind type;

    public Hostname(byte[] address, int port, TypeKind type) {
        // Cloned here and in getAddress, so no caller's array shares storage with the stored
        // address.
        this.address = address.clone();
        this.port = port;
        this.type = type;
    }

    public byte[] getAddress() {
        return address.clone();
    }

    public int getPort() {
        return port;
    }

    public TypeKind getType() {
        return type;
    }
}
