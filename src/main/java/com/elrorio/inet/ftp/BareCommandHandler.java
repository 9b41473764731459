/*
 * Callback interface through which BareCommand events reach a handler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface BareCommandHandler extends EventHandler {

    void onBareCommand(BareCommand reply);
}
