/*
 * Thrown by CompositeFileSystem when a path cannot be normalized, matches no allowed mount, or is
 * not a directory.
 */
package com.elrorio.inet.vfs;

public class InvalidDirectoryException extends BaseVfsException {

    public InvalidDirectoryException(String message) {
        super(message);
    }
}
