/*
 * Base class for reply events bound to a connection context; dispatch2 wraps the reply in a
 * TargetedEvent for its connection, completes it, and lets any HandleException reach the caller.
 */
package com.elrorio.inet.ftp.reply;

import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.HandleException;

public abstract class BaseReply extends NamedEvent2 {

    protected BaseReply(ConnectionContext context) {
        super(context);
    }

    public void dispatch2() throws HandleException {
        new TargetedEvent(getConnection(), this).complete();
    }
}
