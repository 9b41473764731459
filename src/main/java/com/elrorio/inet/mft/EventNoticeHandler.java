/*
 * Event handler whose single callback receives an AccountEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface EventNoticeHandler extends EventHandler {

	void visitEventNotice(AccountEvent event);
}
