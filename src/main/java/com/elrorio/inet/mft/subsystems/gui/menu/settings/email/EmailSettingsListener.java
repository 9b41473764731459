/*
 * Receives the EmailSettingsPanel whenever its test button is pressed.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.email;

public interface EmailSettingsListener {

    void onTestRequested(EmailSettingsPanel panel);

}
