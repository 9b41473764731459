/*
 * Event handler callback whose handle method receives a TwoPartCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TwoPartCommandListener extends EventHandler {

	void handle(TwoPartCommand command);
}
