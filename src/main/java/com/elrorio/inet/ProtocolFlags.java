/*
 * Holds shared protocol constants and a mutable global enabled flag. The class cannot be
 * instantiated from outside.
 */
package com.elrorio.inet;

public class ProtocolFlags {

    public static final int HTTP_VERSION_1 = 1;
    public static final int MAX_CHUNK_SIZE = 131072;
    public static boolean enabled;

    private ProtocolFlags() {
    }

}
