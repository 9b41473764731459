package com.elrorio.inet.mft;

/**
 * A rule that lets a value through or refuses it (the time access rules take the time of a login).
 */
public interface AccessRule<T> {

    /**
     * Returns true to let the value through, false to refuse it.
     */
    boolean accept(T value);
}
