/*
 * Callback pair that receives the LogSettingsPanel3 when a search starts and when it stops.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

public interface SearchListener3 {
    void searchStarted(LogSettingsPanel3 checklistPanel);

    void searchStopped(LogSettingsPanel3 panel);
}
