/*
 * Receives the PropertiesTablePanel whenever its edit button is pressed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

public interface PropertiesTableListener {

    void onEditRequested(PropertiesTablePanel panel);

}
