package com.elrorio.util.jar;

import java.util.Collection;

/**
 * Finds classes to load, such as the plug-ins that jar manifests name.
 */
public interface ClassProvider {

    /** The classes found; the caller names the type they are meant to have. */
    <T> Collection<Class<T>> getClasses() throws ProviderException;

    /**
     * Wraps whatever failure occurred while finding or loading the classes.
     */
    class ProviderException extends Exception {

        public ProviderException(Throwable cause) {
            super(cause);
        }
    }
}
