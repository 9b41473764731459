/*
 * Button requests from DriverListPanel, which never edits its own item list.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

public interface DriverListListener {

    void onAdd();

    void onEdit(String driver, int index);

    void onRemove(String driver);

    void onMoveUp(int index);

    void onMoveDown(int index);

}
