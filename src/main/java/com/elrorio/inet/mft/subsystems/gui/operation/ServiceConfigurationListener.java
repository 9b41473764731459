/*
 * Callbacks a ServiceConfigurationTask uses to return the saved Configuration or report that the
 * save was cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.management.descriptors.Configuration;

public interface ServiceConfigurationListener {

    public void onServiceConfigurationSaved(ServiceConfigurationTask task,
    Configuration configuration);

    public void onServiceConfigurationCancelled(ServiceConfigurationTask task);

}
