/*
 * Callback interface for receiving StatusReply objects through the EventHandler mechanism.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.reply.StatusReply;
import com.elrorio.util.event.EventHandler;

public interface ReplyListener extends EventHandler {

    void onReply(StatusReply reply);
}
