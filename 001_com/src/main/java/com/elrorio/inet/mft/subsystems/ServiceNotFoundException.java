package com.elrorio.inet.mft.subsystems;

/**
 * Thrown when a domain has no service of a subsystem.
 */
public class ServiceNotFoundException extends Exception {

    public ServiceNotFoundException() {
    }
}
