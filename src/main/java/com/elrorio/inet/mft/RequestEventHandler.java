/*
 * Event handler that receives NamedFlagEvent instances through handle.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler extends EventHandler {

    void handle(NamedFlagEvent event);
}
