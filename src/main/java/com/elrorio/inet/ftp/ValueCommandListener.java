/*
 * Event handler callback whose handle method receives a ValueCommand2.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ValueCommandListener extends EventHandler {
	public abstract void handle(ValueCommand2 restartEvent);
}
