/*
 * A callback that receives a StartServiceTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface StartServiceListener {

    void onSuccess(StartServiceTask task);

    void onFailure(StartServiceTask task);
}
