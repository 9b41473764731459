/*
 * Contract for a codec that converts one reply class to bytes and back; ReplyChannel indexes
 * codecs by getReplyClass, names fallback commands with getName, and treats a null from read as no
 * match.
 */
package com.elrorio.inet.ftp.reply;

import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ReplyCodec {

    public static final String CHARSET = "UTF-8";

    public String getName();

    public Class getReplyClass();

    public String getCommand();

    public boolean isMultiline();

    public void write(BaseReply reply, OutputStream stream) throws IOException;

    public BaseReply read(ConnectionContext context, InputStream stream) throws IOException;
}
