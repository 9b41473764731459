/*
 * Callback for the result of an item operation in a SubsystemConfigDialog: added, updated, removed
 * or failed, each given the dialog.
 */
package com.elrorio.inet.mft.subsystems;

public interface DialogListener3 {

    void onItemAdded(SubsystemConfigDialog dialog);

    void onItemUpdated(SubsystemConfigDialog dialog);

    void onItemRemoved(SubsystemConfigDialog dialog);

    void onItemFailed(SubsystemConfigDialog dialog);
}
