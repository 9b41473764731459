package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

/**
 * Implementors receive events when entry is chosen or operation is canceled.
 **/
public interface DialogListener {

    void onEntryChosen(DataLossPrevention.Entry entry);

    void onCancel();
}
