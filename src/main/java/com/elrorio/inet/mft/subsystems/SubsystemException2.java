/*
 * Checked exception with the four usual Exception constructors, each passing its arguments
 * straight to the superclass.
 */
package com.elrorio.inet.mft.subsystems;

public class SubsystemException2 extends Exception {

    public SubsystemException2() {
    }

    public SubsystemException2(String message) {
        super(message);
    }

    public SubsystemException2(String message, Throwable cause) {
        super(message, cause);
    }

    public SubsystemException2(Throwable cause) {
        super(cause);
    }


}
