/*
 * Receives the panel's requests to add, edit or delete an administrator.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

import com.elrorio.inet.mft.Administrator;

public interface AdministratorsPanelListener {
    void onAdd();
    void onEdit(Administrator administrator);
    void onDelete(Administrator administrator);
}
