/*
 * Contract for the type-specific part of a channel open message. getType gives the string key and
 * getMessageClasses the classes the outer assembler registers. store and restore handle only the
 * bytes that follow the common header.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshMsgChannelOpenSubAssembler {

    // Interfaces --------------------------------------------------------------

    public abstract String getType();

    public abstract Class[] getMessageClasses();

    public abstract void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException;

    /**
     * The three numbers are header values the caller has already read. The stream is positioned at
     * the type-specific bytes.
     */
    public abstract SshMsg restoreMessage(ConnectionContext context, long senderChannel, long initialWindowSize, long maxPacketSize, InputStream inputStream) throws IOException;
}
