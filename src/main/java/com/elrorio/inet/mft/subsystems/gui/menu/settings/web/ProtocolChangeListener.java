/*
 * Callback that WebSettingsPanel2 invokes when the protocol selection changes.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

public interface ProtocolChangeListener {
    void onProtocolChanged();
}
