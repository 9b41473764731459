/*
 * Callback interface that receives a ValueArgCommand through handleValueArgCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StringCommandHandler extends EventHandler {

    void handleValueArgCommand(ValueArgCommand reply);
}
