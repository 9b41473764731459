package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

/**
 * A field of the phone service subview holds a value that the service cannot take.
 */
class ServiceNameException extends Exception {
    /**
     * Keeps only a message; no cause is chained.
     */
    ServiceNameException(String message) {
        super(message);
    }
}
