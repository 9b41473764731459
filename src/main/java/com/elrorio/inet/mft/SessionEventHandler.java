/*
 * Event listener with a single method that receives an AccountsEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler {

    void handle(AccountsEvent event);
}
