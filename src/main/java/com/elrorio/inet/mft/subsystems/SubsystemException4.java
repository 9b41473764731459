package com.elrorio.inet.mft.subsystems;

/**
 * Thrown when a user's folder can't be made from the account's and its groups' resources.
 */
public class SubsystemException4 extends Exception {

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public SubsystemException4(Throwable cause) {
        super(cause);
    }
}
