package com.elrorio.inet.vfs;

/**
 * Marker interface.
 */
public interface VfsFlag {
}
