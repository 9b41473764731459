/*
 * Handler interface that receives ValueCommand3 events through one callback.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ValueCommand3Handler extends EventHandler {

    void onValueCommand3(ValueCommand3 reply);
}
