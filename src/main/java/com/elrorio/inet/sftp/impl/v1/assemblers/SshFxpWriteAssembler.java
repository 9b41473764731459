/*
 * Maps a write request to and from its byte form: a 32-bit id, the file handle as an SSH string,
 * the write offset as a 64-bit value, and the data as an SSH string. store and restore walk these
 * four fields in the same order, and the rebuilt message is attached to the provided connection
 * context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpWrite;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SftpWrite Assembler
 */
public class SshFxpWriteAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 6;
  }

  public Class[] getMessageClasses() {
    return new Class[]{SshFxpWrite.class};
  }

  public void store(SshFxp message,
                    OutputStream target)
          throws IOException
  {
    SshFxpWrite write = ((SshFxpWrite) message);

    SshUint32.writeValue(write.getId(), target);
    SshString.writeValue(write.getHandle(), target);
    // The offset uses the 64-bit encoding, so positions beyond the 32-bit range, such as
    // 5000000000, still round-trip intact.
    SshUint64.writeValue(write.getOffset(), target);
    SshString.writeValue(write.getData(), target);
  }

  public SshFxp restore(ConnectionContext ctx,
                        InputStream source)
          throws IOException
  {
    // The four reads happen left to right, so the handle precedes the offset and the offset
    // precedes the data, exactly as store writes them.
    return new SshFxpWrite(ctx,
            SshUint32.readValue(source),
            SshString.readValue(source),
            SshUint64.readValue(source),
            SshString.readValue(source));
  }
}
