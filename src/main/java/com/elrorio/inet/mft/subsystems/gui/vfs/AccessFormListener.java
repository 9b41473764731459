package com.elrorio.inet.mft.subsystems.gui.vfs;

/**
 * Receives the outcome of the DLP entry form: the entry's fields are applied, or the form is cancelled.
 */
public interface AccessFormListener {
    /**
     * Both callbacks pass the form so the receiver can read its fields and dispose it.
     */
    void onFormApplied(AccessForm form);

    void onFormCancelled(AccessForm form);
}
