package com.elrorio.inet.ssh.impl.common;

import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The contract for turning SSH messages of one type into bytes on an output stream and back into a
 * message for a session from an input stream.
 */
public interface SshMsgAssembler
{
    int getMessageType();

    Class[] getMessageClasses();

    void storeMessage(SshMsg msg, OutputStream outputStream) throws IOException;

    SshMsg restoreMessage(ConnectionContext session, InputStream inputStream) throws IOException;
}
