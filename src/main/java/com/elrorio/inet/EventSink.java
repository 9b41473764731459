/*
 * Event handler that receives SignalEvent instances through one callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EventSink extends EventHandler
{
	void handle(SignalEvent e);
}
