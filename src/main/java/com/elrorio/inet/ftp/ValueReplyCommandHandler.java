/*
 * Handler interface that receives ValueReplyCommand events through one callback.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface ValueReplyCommandHandler extends EventHandler {

    void onValueReplyCommand(ValueReplyCommand reply);
}
