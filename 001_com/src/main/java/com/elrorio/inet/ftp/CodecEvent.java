package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.reply.AccountFileReader;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class CodecEvent extends AbstractEvent {

    private AccountFileReader codec;

    public CodecEvent(EventContext eventContext) {
        super(eventContext);
    }

    public AccountFileReader getCodec() {
        return codec;
    }

    public void setCodec(AccountFileReader codec) {
        Assert.notNull(codec);
        this.codec = codec;
        setHandled();
    }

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
