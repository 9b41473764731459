/*
 * Event handler callback whose handle method receives a PairCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface PairCommandListener extends EventHandler {

	void handle(PairCommand command);
}
