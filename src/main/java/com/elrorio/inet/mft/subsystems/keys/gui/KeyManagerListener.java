package com.elrorio.inet.mft.subsystems.keys.gui;

/**
 * Told when the user closes the signatures of a key.
 */
public interface KeyManagerListener {
    /**
     * Receives the handler as its only argument and returns nothing.
     */
    void onSignerSet(KeySigningHandler handler);
}
