/*
 * Converts lstat requests between message objects and stream bytes, as an id followed by a path;
 * restore reads both back in that order into SshFxpLstat.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstatAssembler implements SshFxpAssembler {

  public int getMessageType() {
    return 7;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpLstat.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpLstat fxpLstat = (SshFxpLstat) fxp;
    SshUint32.writeValue(fxpLstat.getId(), out);
    SshString.writeValue(fxpLstat.getPath(), out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);
    // The path stays a byte array with no character decoding at this layer, so how the name is
    // interpreted is left to whoever handles the message.
    byte[] path = SshString.readValue(in);
    return new SshFxpLstat(ctx, id, path);
  }

}
