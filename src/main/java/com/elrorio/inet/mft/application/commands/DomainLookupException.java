package com.elrorio.inet.mft.application.commands;

/**
 * A command names a domain that the server does not have.
 */
public class DomainLookupException extends Exception {

    /**
     * The message is passed unchanged to Exception and returned by getMessage().
     */
    public DomainLookupException(String message) {
        super(message);
    }
}
