package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ReplyListener extends EventHandler {

    void onReply(ServerReply reply);
}
