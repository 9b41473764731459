/*
 * Callback through which a SelectionDialog reports accepted or rejected permission choices.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

public interface PermissionsListener {
    void onPermissionsAccepted(SelectionDialog source);
    void onPermissionsRejected(SelectionDialog source);
}
