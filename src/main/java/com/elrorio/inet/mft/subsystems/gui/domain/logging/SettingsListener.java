/*
 * Contract through which LogSettingsPanel2 reports its OK and cancel presses, passing itself as
 * the source.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface SettingsListener {

    void onSave(LogSettingsPanel2 source);

    void onCancel(LogSettingsPanel2 source);
}
