package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;

import java.io.InputStream;

/**
 * The codec of {@link EmptyCommand}, the request for the list of the server's features.
 */
public final class LineCommandCodec extends NamedCommandCodec {

    public LineCommandCodec() {
        super(EmptyCommand.NAME, EmptyCommand.class);
    }

    /**
     * The command takes no argument, so the input stream is not read.
     */
    protected BaseReply createCommand(ConnectionContext context, InputStream is) {
        return new EmptyCommand(context);
    }
}
