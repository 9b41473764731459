/*
 * Encodes and decodes one SFTP message that carries a request id and a path, converting between
 * the byte stream and SshFxpReadlink objects. store writes the id as an SSH uint32 and then the
 * path as an SSH string. restore reads the same two fields back in the same order, so a change to
 * one method must be mirrored in the other.
 */
package com.elrorio.inet.sftp.impl.v3.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpReadlink;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadlinkAssembler implements SshFxpAssembler {

    /**
     * The type number under which this assembler is registered; it must agree with the type the
     * peer puts on the packet, or the message will be routed to the wrong decoder.
     */
    public int getMessageType() {
        return 19;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshFxpReadlink.class };
    }

    public void store(SshFxp message, OutputStream os) throws IOException {
        // The cast is unchecked, so passing any other SshFxp subtype throws ClassCastException
        // before anything is written.
        SshFxpReadlink msg = (SshFxpReadlink) message;
        SshUint32.writeValue(msg.getId(), os);
        SshString.writeValue(msg.getPath(), os);
    }

    public SshFxp restore(ConnectionContext context, InputStream is) throws IOException {
        // The id is held in a long so that the whole unsigned 32-bit range fits without turning
        // negative.
        long id  = SshUint32.readValue(is);
        byte[] path = SshString.readValue(is);

        return new SshFxpReadlink(context, id, path);
    }
}
