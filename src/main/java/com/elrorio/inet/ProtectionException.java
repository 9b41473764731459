/*
 * Checked exception that ConnectionGuard throws when protecting or unprotecting a connection
 * fails, with the usual message and cause constructors.
 */
package com.elrorio.inet;

public class ProtectionException extends Exception {

    public ProtectionException() {
    }

    public ProtectionException(String s) {
        super(s);
    }

    public ProtectionException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ProtectionException(Throwable throwable) {
        super(throwable);
    }
}
