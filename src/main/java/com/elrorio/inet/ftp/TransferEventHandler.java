/*
 * Callback contract through which the event system delivers UpperCaseCommand events.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler {

    void onTransfer(UpperCaseCommand transferEvent);

}
