/*
 * Event listener with one method that takes a ByteResultEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {

    void handle(ByteResultEvent event);
}
