/*
 * Encodes read requests as id, handle, a 64-bit offset and a 32-bit length, and decodes them in
 * that order into an SshFxpRead for the connection.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpRead;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReadAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 5;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpRead.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpRead fxpRead = (SshFxpRead) fxp;
    SshUint32.writeValue(fxpRead.getId(), out);
    SshString.writeValue(fxpRead.getHandle(), out);
    SshUint64.writeValue(fxpRead.getOffset(), out);
    SshUint32.writeValue(fxpRead.getLength(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    byte[] handle = SshString.readValue(in);
    long offset = SshUint64.readValue(in);
    // The length is narrowed from long to int by keeping its low 32 bits: values up to 2147483647
    // pass unchanged, while 3000000000 would become -1294967296.
    int length = (int) SshUint32.readValue(in);
    return new SshFxpRead(ctx, id, handle, offset, length);
  }

}
