/*
 * Checked exception carrying only a message; it extends Exception directly rather than
 * BaseVfsException.
 */
package com.elrorio.inet.vfs;

public class InvalidPathException extends Exception {
    public InvalidPathException(String message) {
        super(message);
    }
}
