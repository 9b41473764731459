package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;

import java.io.InputStream;

/**
 * The codec of {@link NoArgumentCommand2}, the request to start the session over.
 */
public final class DataFileProvider extends NamedCommandCodec {

    public DataFileProvider() {
        super(NoArgumentCommand2.NAME, NoArgumentCommand2.class);
    }

    protected BaseReply createCommand(ConnectionContext context, InputStream is) {
        return new NoArgumentCommand2(context);
    }
}
