/*
 * Converts a remove request between its message object and its wire bytes. store writes the
 * request id as an unsigned 32-bit value, then the filename as an SSH string. restore reads those
 * two fields back in the same order and builds a new message tied to the given connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRemove;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SftpRemove Assembler
 */
public class SshFxpRemoveAssembler implements SshFxpAssembler {

  /**
   * AbstractSshFxpHandler registers this assembler in the connection context under this number, so
   * it has to be distinct from the numbers the other assemblers return.
   */
  public int getMessageType() {
    return 13;
  }

  public Class[] getMessageClasses() {
    return new Class[]{SshFxpRemove.class};
  }

  public void store(SshFxp message,
                    OutputStream target)
          throws IOException
  {
    SshFxpRemove remove = ((SshFxpRemove) message);

    SshUint32.writeValue(remove.getId(), target);
    SshString.writeValue(remove.getFilename(), target);
  }

  public SshFxp restore(ConnectionContext ctx,
                        InputStream source)
          throws IOException
  {
     // Java evaluates arguments left to right, so the id is read before the filename, which
     // matches the order that store writes them.
     return new SshFxpRemove(ctx,
            SshUint32.readValue(source),
            SshString.readValue(source));
  }
}
