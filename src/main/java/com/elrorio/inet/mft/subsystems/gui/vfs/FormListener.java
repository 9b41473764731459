/*
 * Callback through which an AccessForm reports that it was accepted or rejected.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface FormListener {
    void onAccepted(AccessForm source);
    void onRejected(AccessForm source);
}
