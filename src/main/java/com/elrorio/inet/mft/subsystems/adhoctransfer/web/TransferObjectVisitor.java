/*
 * Callback a WebEventHandler implements to receive TransferActionRequest transfer-object events.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

public interface TransferObjectVisitor extends WebEventHandler {
    void onTransferObject(TransferActionRequest transferActionRequest);
}
