package com.elrorio.inet.mft.subsystems.gui.vfs;

/**
 * Implementors receive accept and cancel events of a descriptor dialog.
 **/
public interface DialogListener2 {

    void onAccept(DescriptorDialog dialog);

    void onCancel(DescriptorDialog dialog);
}
