/*
 * Receives a KeyGenerationRequest when that request is dispatched through the EventHandler
 * mechanism.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeyGenerationEventHandler
    extends EventHandler
{

    public abstract void handle(KeyGenerationRequest keygenerationrequest);
}
