/*
 * Callback that receives the ServerParameters read by a GetServerParametersTask, or is told it was
 * cancelled.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

import com.elrorio.inet.mft.ServerParameters;

public interface ServerParametersListener {
    void onCompleted(GetServerParametersTask getServerParametersTask, ServerParameters serverParameters);
    void onCancelled(GetServerParametersTask getServerParametersTask);
}
