package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

/**
 * The WebDAV Depth header: the resource alone, with its members, or with all its descendants.
 */
public enum Depth {
    ZERO("0"), ONE("1"), INFINITY("infinity");

    private final String value;

    Depth(String value) {
        this.value = value;
    }

    /** @throws IllegalArgumentException where the header is missing or holds no depth */
    public static Depth fromString(String header) {
        // Surrounding spaces are trimmed and case is ignored, so " Infinity " maps to INFINITY. A
        // null header is rejected.
        if (header != null) {
            for (Depth depth : values()) {
                if (depth.value.equalsIgnoreCase(header.trim())) {
                    return depth;
                }
            }
        }
        throw new IllegalArgumentException(String.valueOf(header));
    }
}
