/*
 * Event that asks registered handlers to supply a data transfer mode. A handler answers by calling
 * setCodec, which stores the mode and marks the event handled. dispatch then runs every handler
 * and checks the result with assertHandled.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.reply.DataTransferMode;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class CodecEvent extends AbstractEvent {

    private DataTransferMode codec;

    public CodecEvent(EventContext eventContext) {
        super(eventContext);
    }

    public DataTransferMode getCodec() {
        return codec;
    }

    public void setCodec(DataTransferMode codec) {
        Assert.notNull(codec);
        this.codec = codec;
        setHandled();
    }

    /**
     * Returns this same event, so the caller can read getCodec in the same expression.
     */
    public CodecEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TransferListener2)eventHandler).visit(this);
    }


}
