/*
 * Serializes and parses a directory-removal request. The fields are a 32-bit request id followed
 * by the path as an SSH string, and restore consumes them in exactly the order store emits them.
 * The message object is recreated against the connection context that is passed in, so replies can
 * be sent on that connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRmdir;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SftpRmdir Assembler
 */
public class SshFxpRmdirAssembler implements SshFxpAssembler {

  public int getMessageType() {
    // This is the registration key used by the handlers; two assemblers that return the same
    // number would compete for one context entry.
    return 15;
  }

  public Class[] getMessageClasses() {
    return new Class[]{SshFxpRmdir.class};
  }

  public void store(SshFxp message,
                    OutputStream target)
          throws IOException
  {
    SshFxpRmdir rmdir = ((SshFxpRmdir) message);
    
    SshUint32.writeValue(rmdir.getId(), target);
    SshString.writeValue(rmdir.getPath(), target);
  }

  public SshFxp restore(ConnectionContext ctx,
                        InputStream source)
          throws IOException
  {
    // The id read comes first and the path read second, because argument evaluation runs left to
    // right; swapping these two arguments would misparse the stream.
    return new SshFxpRmdir(ctx,
            SshUint32.readValue(source),
            SshString.readValue(source));
  }
}
