/*
 * Event handler callback whose handle method receives a ResultEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ResultListener extends EventHandler {

	void handle(ResultEvent resultevent);
}
