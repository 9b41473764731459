package com.elrorio.inet.mft.subsystems.keys.gui;

/**
 * Handles the buttons of the key ring dialog.
 */
public interface KeySigningDialogListener {
    /**
     * Signs with the ring that is selected in the view.
     */
    void sign2(KeyRingDialogListener view);

    /**
     * Closes the view without signing.
     */
    void cancel(KeyRingDialogListener view);
}
