/*
 * Receives dialog outcomes: an error message was dismissed, or a deletion was confirmed or
 * cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;

public interface AdministratorDialogCallback {
    void onDismissed();
    void onDeleteConfirmed(Administrator administrator);
    void onDeleteCancelled();
}
