/*
 * Callback told when a LoadConfigurationTask finishes loading settings or is cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ConfigurationListener {
    void onCompleted(LoadConfigurationTask loadConfigurationTask);
    void onCancelled(LoadConfigurationTask loadConfigurationTask);
}
