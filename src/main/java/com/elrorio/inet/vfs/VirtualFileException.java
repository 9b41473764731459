/*
 * Base checked exception for virtual file operations, with the four standard Exception
 * constructors.
 */
package com.elrorio.inet.vfs;

public class VirtualFileException extends Exception {

    /**
     * Returns e itself when it is already a VirtualFileException; otherwise it wraps e as the
     * cause.
     */
    public static VirtualFileException wrap(Throwable e) {
        return e instanceof VirtualFileException ? (VirtualFileException) e : new VirtualFileException(e);
    }

    public VirtualFileException() {
    }

    public VirtualFileException(String message) {
        super(message);
    }

    public VirtualFileException(String message, Throwable cause) {
        super(message, cause);
    }

    public VirtualFileException(Throwable cause) {
        super(cause);
    }
}
