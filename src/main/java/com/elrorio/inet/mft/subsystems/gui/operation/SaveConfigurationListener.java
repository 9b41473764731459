/*
 * Callbacks a SaveConfigurationTask uses to report a finished or cancelled save.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface SaveConfigurationListener {

    public void onSaveCompleted(SaveConfigurationTask task);

    public void onSaveCancelled(SaveConfigurationTask task);

}
