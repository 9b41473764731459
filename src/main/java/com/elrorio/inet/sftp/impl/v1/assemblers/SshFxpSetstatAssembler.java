/*
 * Encodes a set-attributes request as a 32-bit id, a path string and an attribute block, and
 * decodes it in the same order. The attribute block is not handled here: both directions delegate
 * it to AttrsAssembler, so changes to the attribute layout belong there. restore binds the rebuilt
 * message to the caller's connection context.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpSetstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SftpSetstat Assembler
 */
public class SshFxpSetstatAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 9;
  }

  public Class[] getMessageClasses() {
    return new Class[]{SshFxpSetstat.class};
  }

  public void store(SshFxp message,
                    OutputStream target)
          throws IOException
  {
    SshFxpSetstat setstat = ((SshFxpSetstat) message);
    
    SshUint32.writeValue(setstat.getId(), target);
    SshString.writeValue(setstat.getPath(), target);
    // The attributes come last, so AttrsAssembler only sees the stream after the id and path bytes
    // have been consumed.
    AttrsAssembler.store(setstat.getAttrs(), target);
  }

  public SshFxp restore(ConnectionContext ctx,
                        InputStream source)
          throws IOException
  {
    // The three reads run left to right: id, then path, then attributes, mirroring store.
    return new SshFxpSetstat(ctx,
            SshUint32.readValue(source),
            SshString.readValue(source),
            AttrsAssembler.restore(source));
  }
}
