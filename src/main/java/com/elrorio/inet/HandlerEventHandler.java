/*
 * Event handler callback that is invoked with a HandlerEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface HandlerEventHandler extends EventHandler
{
	void handle(HandlerEvent event);
}
