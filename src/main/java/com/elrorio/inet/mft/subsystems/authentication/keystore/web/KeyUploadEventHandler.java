/*
 * Handler type that a KeyUploadRequest casts to when accept dispatches the request.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.util.event.EventHandler;

public interface KeyUploadEventHandler
    extends EventHandler
{

    public abstract void handle(KeyUploadRequest keyuploadrequest);
}
