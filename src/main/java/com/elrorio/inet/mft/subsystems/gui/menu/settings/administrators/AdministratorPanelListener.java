/*
 * Callbacks for add, edit and remove actions, each receiving an AdministratorDialog2 instance.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators;

public interface AdministratorPanelListener {

     void onAdd(AdministratorDialog2 dialog);
     void onEdit(AdministratorDialog2 dialog);
     void onRemove(AdministratorDialog2 dialog);

}
