/*
 * Callback that an event visitor implements to receive a RestartOffsetCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface RestartOffsetCommandHandler extends EventHandler {

    //~ Methods ------------------------------------------------------------------------------------

    void handleRestartOffset(RestartOffsetCommand command);
}
