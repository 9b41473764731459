package com.elrorio.util;

/**
 * An object that holds resources until it is disposed.
 */
public interface Disposable {

    /**
     * Declares no checked exceptions, so implementations handle their own failures.
     */
    void dispose();
}
