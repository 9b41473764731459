package com.elrorio.util;

/**
 * An object whose resources are released by {@link #destroy}.
 */
public interface Destroyable {

    /**
     * Declares no checked exceptions, so implementations handle their own failures.
     */
    void destroy();
}
