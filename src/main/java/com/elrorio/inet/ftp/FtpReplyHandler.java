/*
 * Callback contract through which the event system delivers PathCommand3 events.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface FtpReplyHandler extends EventHandler {

    void onReply(PathCommand3 evt);

}
