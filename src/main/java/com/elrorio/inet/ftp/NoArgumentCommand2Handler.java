/*
 * Callback through which an event handler receives NoArgumentCommand2 instances.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NoArgumentCommand2Handler extends EventHandler {

    void handleNoArgumentCommand2(NoArgumentCommand2 cmd);
}
