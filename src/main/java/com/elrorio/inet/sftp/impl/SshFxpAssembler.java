/*
 * Ties one SFTP message type number to its message classes, writing a message body with store and
 * rebuilding it for a session with restore.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshFxpAssembler {
    int getMessageType();

    Class[] getMessageClasses();

    void store(SshFxp message, OutputStream out) throws IOException;

    SshFxp restore(ConnectionContext session, InputStream in) throws IOException;
}
