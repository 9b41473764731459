package com.elrorio.inet;

public interface ConnectionGuard<C> {

    /**
     * Starts protecting the given connection.
     *
     * @param connection to protect
     *
     * @throws ProtectionException if protecting fails
     */
    void protect(C connection) throws ProtectionException;

    /**
     * Stops protecting the given connection.
     *
     * @param connection to unprotect
     *
     * @throws ProtectionException if unprotecting fails
     */
    void unprotect(C connection) throws ProtectionException;
}
