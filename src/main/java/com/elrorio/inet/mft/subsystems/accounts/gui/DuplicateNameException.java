package com.elrorio.inet.mft.subsystems.accounts.gui;

/**
 * The name given for a new group cannot be taken.
 */
class DuplicateNameException extends Exception {
    /**
     * Thrown by GroupCreator when another group already has exactly this name.
     */
    DuplicateNameException(String message) {
        super(message);
    }
}
