/*
 * Event handler callback whose handle method receives an ArgumentItem.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ArgumentListener extends EventHandler {

	void handle(ArgumentItem item);
}
