package com.elrorio.inet.ftp;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.util.event.EventHandler;

public interface ProtocolEventHandler extends EventHandler {

    void onProtocolEvent(ProtocolEvent reply);

}
