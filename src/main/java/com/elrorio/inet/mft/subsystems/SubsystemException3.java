/*
 * A checked exception with the four standard constructors, each passing the message and cause
 * straight to Exception.
 */
package com.elrorio.inet.mft.subsystems;

public class SubsystemException3 extends Exception {

    public SubsystemException3() {
    }

    public SubsystemException3(String message) {
        super(message);
    }

    public SubsystemException3(String message, Throwable cause) {
        super(message, cause);
    }

    public SubsystemException3(Throwable cause) {
        super(cause);
    }
}
