/*
 * Callback the panel invokes when its search button is clicked.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

public interface SearchingSettingsListener {

    void onRequest();
}
