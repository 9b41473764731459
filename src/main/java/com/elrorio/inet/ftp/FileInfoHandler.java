package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface FileInfoHandler extends EventHandler {
    void visit(EntryArgCommand reply);
}
