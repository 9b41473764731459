package com.elrorio.inet.mft.application.commands;

/**
 * A command names a group that the server does not have.
 */
public class GroupNotFoundException extends Exception {

    /**
     * The message is passed unchanged to Exception and returned by getMessage().
     */
    public GroupNotFoundException(String message) {
        super(message);
    }
}
