package com.elrorio.inet;

/**
 * Kind of a file entry; its ordinal is its code on the wire.
 */
public enum EntryType {
    /**
     * Ordinals are wire codes. Reordering or inserting constants changes what peers decode, so
     * append new ones at the end.
     */
    FILE, DIRECTORY;

    /**
     * Return the type of this wire code.
     * @throws IllegalArgumentException if no type has the code
     */
    public static EntryType valueOf(byte code) {
        EntryType[] types = values();
        if (code < 0 || code >= types.length) {
            throw new IllegalArgumentException("Unknown entry type " + code);
        }
        return types[code];
    }
}
