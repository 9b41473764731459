/*
 * CompositeFileSystem.listFiles wraps in it any exception raised while collecting entries; the
 * constructors forward to BaseVfsException.
 */
package com.elrorio.inet.vfs;

public class VfsOperationException extends BaseVfsException {

    public VfsOperationException() {
        super();
    }

    public VfsOperationException(String message) {
        super(message);
    }

    public VfsOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    public VfsOperationException(Throwable cause) {
        super(cause);
    }
}
