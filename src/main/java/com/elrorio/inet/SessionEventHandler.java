/*
 * Event handler whose single callback receives PathEvent instances.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler
{
	void handle(PathEvent e);
}
