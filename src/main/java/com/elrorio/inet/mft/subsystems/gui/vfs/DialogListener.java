package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

/**
 * Implementors are told whether the user confirmed the deletion of a DLP entry or declined it.
 **/
public interface DialogListener {

    void onDeleteConfirmed(DataLossPrevention.Entry entry);

    void onCancel();
}
