/*
 * Callback contract through which an EventHandler receives an EmptyCommand.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface EmptyCommandHandler extends EventHandler {


    void onRequest(EmptyCommand emptyCommand);

}
