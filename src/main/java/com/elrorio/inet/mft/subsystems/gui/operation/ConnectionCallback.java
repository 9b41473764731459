/*
 * A callback that receives an EmailServiceConfigTask's success or failure.
 */
package com.elrorio.inet.mft.subsystems.gui.operation;

public interface ConnectionCallback {

    void onSuccess(EmailServiceConfigTask task);

    void onFailure(EmailServiceConfigTask task);
}
