/*
 * Callback that an event visitor implements to receive a NoopCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface NoopCommandHandler extends EventHandler {

    //~ Methods ------------------------------------------------------------------------------------

    void handleNoop(NoopCommand command);
}
