/*
 * A callback that receives a DeleteDomainTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface DomainListener {

    void onSuccess(DeleteDomainTask task);

    void onFailure(DeleteDomainTask task);
}
