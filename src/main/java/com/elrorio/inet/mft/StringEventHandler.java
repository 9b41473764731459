/*
 * Callback that receives a StringEvent and is expected to call setHandled on it.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface StringEventHandler extends EventHandler {

	void handle(StringEvent event);

}
