/*
 * Event handler callback whose handle method receives a RenameEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface RenameListener extends EventHandler {
	public abstract void handle(RenameEvent renameevent);
}
