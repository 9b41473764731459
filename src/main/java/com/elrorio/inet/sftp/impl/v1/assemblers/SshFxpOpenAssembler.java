/*
 * Serializes open requests as id, filename, open flags and an attribute block, and restores them
 * in that same sequence into an SshFxpOpen for the connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Attrs;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpOpen;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpenAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 3;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpOpen.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpOpen fxpOpen = (SshFxpOpen) fxp;
    SshUint32.writeValue(fxpOpen.getId(), out);
    SshString.writeValue(fxpOpen.getFilename(), out);
    SshUint32.writeValue(fxpOpen.getPflags(), out);
    AttrsAssembler.store(fxpOpen.getAttrs(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] filename = SshString.readValue(in);
    // The 32-bit flag value is narrowed to int by keeping its low 32 bits, so no flag bit is lost;
    // for example 0x80000001 becomes the negative int -2147483647 with the same bits set.
    int pflags = (int) SshUint32.readValue(in);
    Attrs attrs = AttrsAssembler.restore(in);
    return new SshFxpOpen(ctx, id, filename, pflags, attrs);
  }

}
