/*
 * Callback interface through which the event dispatch delivers a PayloadEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface PayloadHandler extends EventHandler {

    void handlePayload(PayloadEvent event);
}
