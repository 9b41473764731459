/*
 * Event handler callback whose handle method receives an EmptyItem.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface EmptyItemListener extends EventHandler {

	void handle(EmptyItem item);
}
