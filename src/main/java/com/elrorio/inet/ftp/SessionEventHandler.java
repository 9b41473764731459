/*
 * Callback contract through which the event system delivers NumericItem events.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler {

    void onSession(NumericItem sessionEvent);

}
