package com.elrorio.inet.mft.subsystems;

/**
 * Thrown when a domain has no service of a subsystem.
 */
public class ServiceNotFoundException extends SubsystemException5 {

    /**
     * Carries no message or cause; the type alone signals the missing service.
     */
    public ServiceNotFoundException() {
    }
}
