/*
 * Event handler callback that receives a PathArgCommand through handle.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface EntryHandler2 extends EventHandler {

    void handle(PathArgCommand command);
}
