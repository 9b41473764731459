package com.elrorio.inet;

/**
 * Whether a client session protects its connection.
 */
public enum ProtectionLevel {
    /**
     * Order matters: reordering changes ordinal() values and compareTo results.
     */
    NO_PROTECTION,
    PRIVATE
}
