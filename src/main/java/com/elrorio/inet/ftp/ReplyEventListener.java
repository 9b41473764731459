/*
 * Event handler callback whose handle method receives a ReplyEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventListener extends EventHandler {

	void handle(ReplyEvent event);
}
