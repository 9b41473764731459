/*
 * Handler for requests that delete a private key, dispatched through the EventHandler mechanism.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface ViewEventHandler
    extends EventHandler
{

    public abstract void handleDeletePrivateKey(DeletePrivateKeyMsg deleteprivatekeymsg);
}
