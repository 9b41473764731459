/*
 * Event listener with one method that receives a NamedEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ProgressEventHandler extends EventHandler {

    void handle(NamedEvent event);
}
