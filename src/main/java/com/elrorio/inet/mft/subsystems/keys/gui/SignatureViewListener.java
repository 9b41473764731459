package com.elrorio.inet.mft.subsystems.keys.gui;

/**
 * Told when the user closes the signatures view.
 */
public interface SignatureViewListener {
    void onClosed(SignatureView view);
}
