/*
 * Checked exception for failed subsystem operations, offering the four usual constructors: none, a
 * message, a cause, or both.
 */
package com.elrorio.inet.mft.subsystems;

public class SubsystemOperationException extends Exception {

    public SubsystemOperationException() {
        super();
    }

    public SubsystemOperationException(String string) {
        super(string);
    }

    public SubsystemOperationException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public SubsystemOperationException(Throwable throwable) {
        super(throwable);
    }
}
