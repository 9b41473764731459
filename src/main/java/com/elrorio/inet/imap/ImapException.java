/*
 * Checked exception for IMAP failures; the two-argument constructor stores a wrapped cause that
 * getException returns, and otherwise it returns null.
 */
package com.elrorio.inet.imap;

import com.elrorio.util.ExceptionWrapper;

public class ImapException extends Exception implements ExceptionWrapper {
	
	public ImapException(String message) {
		super(message);
	}
    public ImapException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

	public Exception getException() {
		return cause;
	}
	
	private Exception cause;

}
