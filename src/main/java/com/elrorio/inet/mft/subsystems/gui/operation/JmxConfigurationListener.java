/*
 * A callback that receives a JmxConfigurationTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface JmxConfigurationListener {

    void onSuccess(JmxConfigurationTask task);

    void onFailure(JmxConfigurationTask task);
}
