/*
 * Callback through which LogRecordEvent.accept delivers a log record event.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface LogRecordHandler extends EventHandler {

    void handle(LogRecordEvent event);
}
