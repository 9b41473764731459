/*
 * Receives a KeystoreInfoRequest when that request is dispatched through the EventHandler
 * mechanism.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeystoreInfoEventHandler
    extends EventHandler
{

    public abstract void handle(KeystoreInfoRequest keystoreinforequest);
}
