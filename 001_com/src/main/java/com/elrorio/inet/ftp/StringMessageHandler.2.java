package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface StringMessageHandler extends EventHandler {

    void handle(TextArgCommand command);
}
