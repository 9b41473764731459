/*
 * Handles the byte layout of a stat request: a 32-bit request id, then the path as an SSH string.
 * store writes that pair from the message object, and restore reads it back into a new message
 * bound to the connection context it receives.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SftpStat Assembler
 */
public class SshFxpStatAssembler implements SshFxpAssembler {

  public int getMessageType() {
    // AbstractSshFxpHandler stores this assembler in the context under this type number, alongside
    // its message class.
    return 17;
  }

  public Class[] getMessageClasses() {
    return new Class[]{SshFxpStat.class};
  }

  public void store(SshFxp message,
                    OutputStream target)
          throws IOException
  {
    SshFxpStat stat = ((SshFxpStat) message);
    
    SshUint32.writeValue(stat.getId(), target);
    SshString.writeValue(stat.getPath(), target);
  }

  public SshFxp restore(ConnectionContext ctx,
                        InputStream source)
          throws IOException
  {
    // Argument order drives read order here, so the id must stay ahead of the path to agree with
    // store.
    return new SshFxpStat(ctx,
            SshUint32.readValue(source),
            SshString.readValue(source));
  }
}
