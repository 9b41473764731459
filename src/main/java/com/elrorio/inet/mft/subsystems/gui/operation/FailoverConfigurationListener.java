/*
 * A callback that receives a FailoverConfigurationTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface FailoverConfigurationListener {

    void onSuccess(FailoverConfigurationTask task);

    void onFailure(FailoverConfigurationTask task);
}
