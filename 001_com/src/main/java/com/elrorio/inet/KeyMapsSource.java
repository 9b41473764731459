package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KeyMapsSource extends EventHandler {

    void handleEvent(KeyMapsEvent event);
}
