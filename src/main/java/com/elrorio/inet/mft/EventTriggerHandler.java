/*
 * Event handler whose single callback receives a GroupEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface EventTriggerHandler extends EventHandler {

	void visitEventTrigger(GroupEvent groupevent);
}
