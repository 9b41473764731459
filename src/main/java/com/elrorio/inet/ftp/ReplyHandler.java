/*
 * Callback interface through which the event dispatch delivers a ReplyEvent.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ReplyHandler extends EventHandler {

    void handle(ReplyEvent event);
}
