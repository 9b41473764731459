/*
 * Serializes SshFxpStatus, the reply that every handler in this document builds to report an
 * outcome. On the wire the fields are the id and the code as two uint32 values, followed by the
 * message text and the tag as two SSH strings. restore reads them in exactly that sequence and
 * passes them to the constructor in the order (context, id, code, message, tag), which the
 * handlers also rely on.
 */
package com.elrorio.inet.sftp.impl.v3.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v3.messages.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStatusAssembler implements SshFxpAssembler {

    public int getMessageType() {
        return 101;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SshFxpStatus.class };
    }

    public void store(SshFxp message, OutputStream os) throws IOException {
        // An unchecked cast, so only SshFxpStatus instances may be passed here.
        SshFxpStatus msg = (SshFxpStatus) message;
        SshUint32.writeValue(msg.getId(), os);
        SshUint32.writeValue(msg.getCode(), os);
        SshString.writeValue(msg.getMessage(), os);
        SshString.writeValue(msg.getTag(), os);
    }

    public SshFxp restore(ConnectionContext context, InputStream is) throws IOException {
        long id     = SshUint32.readValue(is);
        // This narrowing cast keeps only the low 32 bits as a signed int, so a code above
        // 2147483647 wraps negative; for example, 4294967295 becomes -1.
        int code = (int)(SshUint32.readValue(is));
        byte[] message = SshString.readValue(is);
        byte[] tag = SshString.readValue(is);

        return new SshFxpStatus(context, id, code, message, tag);
    }
}
