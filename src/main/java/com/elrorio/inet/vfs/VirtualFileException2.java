/*
 * Checked exception at the root of VirtualFileIOException and VirtualFileAccessException2.
 */
package com.elrorio.inet.vfs;

public class VirtualFileException2 extends Exception {

    /**
     * An existing VirtualFileException2 is returned unchanged, and any other throwable becomes the
     * cause of a new one, so repeated wrapping never stacks layers.
     */
    public static VirtualFileException2 wrap(Throwable e) {
        return e instanceof VirtualFileException2 ? (VirtualFileException2) e : new VirtualFileException2(e);
    }

    public VirtualFileException2() {
        super();
    }

    public VirtualFileException2(String message) {
        super(message);
    }

    public VirtualFileException2(String message, Throwable cause) {
        super(message, cause);
    }

    public VirtualFileException2(Throwable cause) {
        super(cause);
    }
}
