package com.elrorio.inet.mft.subsystems.gui.domain.logging;

/**
 * Value listener interface.
 */
public interface ValueListener {

    //Public

    void onValue(int value);
}
