/*
 * Writes and reads a status reply, which consists of exactly two unsigned 32-bit fields: the id of
 * the request being answered, followed by the status code. Every handler shown registers this
 * assembler, because each of them can answer with a status message.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStatus;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SftpStatus Assembler
 */
public class SshFxpStatusAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 101;
  }

  public Class[] getMessageClasses() {
    return new Class[]{SshFxpStatus.class};
  }

  public void store(SshFxp message,
                    OutputStream target)
          throws IOException
  {
    SshFxpStatus status = ((SshFxpStatus) message);

    SshUint32.writeValue(status.getId(), target);
    SshUint32.writeValue(status.getCode(), target);
  }

  public SshFxp restore(ConnectionContext ctx,
                        InputStream source)
          throws IOException
  {
    // The id stays a long because an unsigned 32-bit value can exceed the int range.
    long id     = SshUint32.readValue(source);
    // The code is narrowed to int, so a wire value above Integer.MAX_VALUE wraps negative; for
    // example, 4294967295 becomes -1.
    int  code   = (int) SshUint32.readValue(source);

    return new SshFxpStatus(ctx, id, code);
  }
}
