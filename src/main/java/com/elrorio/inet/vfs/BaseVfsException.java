/*
 * Checked base exception extended by InvalidDirectoryException and VfsOperationException; each
 * constructor forwards its message and cause to Exception.
 */
package com.elrorio.inet.vfs;

public class BaseVfsException extends Exception {

	public BaseVfsException() {
		super();
	}

	public BaseVfsException(String message) {
		super(message);
	}

	public BaseVfsException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseVfsException(Throwable cause) {
		super(cause);
	}
}
