/*
 * Handler for requests that delete a public key, dispatched through the EventHandler mechanism.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface UploadEventHandler
    extends EventHandler
{

    public abstract void handleDeletePublicKey(DeletePublicKeyMsg deletepublickeymsg);
}
