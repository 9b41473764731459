package com.elrorio.inet.mft.application.commands;

/**
 * A command names an account that the server does not have.
 */
public class AccountLookupException extends Exception {

    /**
     * The message names the missing account.
     */
    public AccountLookupException(String message) {
        super(message);
    }
}
