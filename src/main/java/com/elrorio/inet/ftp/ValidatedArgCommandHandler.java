/*
 * Callback that an event visitor implements to receive a ValidatedArgCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ValidatedArgCommandHandler extends EventHandler {

    //~ Methods ------------------------------------------------------------------------------------

    void handleValidatedArg(ValidatedArgCommand command);
}
