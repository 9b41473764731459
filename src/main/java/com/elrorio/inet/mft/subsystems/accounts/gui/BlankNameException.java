package com.elrorio.inet.mft.subsystems.accounts.gui;

/**
 * The name given for a new group cannot be taken.
 */
class BlankNameException extends Exception {
    /**
     * Thrown by GroupCreator when the name is empty or whitespace only.
     */
    BlankNameException(String message) {
        super(message);
    }
}
