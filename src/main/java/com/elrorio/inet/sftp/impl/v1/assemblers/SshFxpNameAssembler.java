/*
 * Encodes name replies, which carry a list of entries: the id, then an entry count, then each
 * entry through NameAssembler. restore reads the count first and loops that many times, collecting
 * entries into a list before turning it into the array that SshFxpName expects.
 */
package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.inet.sftp.impl.SshFxpAssembler;
import com.elrorio.inet.sftp.impl.v1.messages.Name;
import com.elrorio.inet.sftp.impl.v1.messages.SshFxpName;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshFxpNameAssembler implements SshFxpAssembler {

  public SshFxpNameAssembler() {
    super();
  }

  public int getMessageType() {
    return 104;
  }

  public Class[] getMessageClasses() {
    return new Class[] { SshFxpName.class };
  }

  public void store(SshFxp fxp, OutputStream out) throws IOException {
    SshFxpName fxpName = (SshFxpName) fxp;
    SshUint32.writeValue(fxpName.getId(), out);

    // entry count followed by the entries
    Name[] namesArray = fxpName.getNames();
    // The count is written before the entries so that restore knows how many to read; an empty
    // array writes a count of 0 and no entries.
    SshUint32.writeValue(namesArray.length, out);
    for(int i = 0; i < namesArray.length; i++)
      NameAssembler.store(namesArray[i], out);
  }

  public SshFxp restore(ConnectionContext ctx, InputStream in) throws IOException {
    long id = SshUint32.readValue(in);

    // Kept as a long and compared against a long loop index; a count of 0 skips the loop and
    // yields an empty Name array.
    long count = SshUint32.readValue(in);
    List names = new ArrayList();
    for(long i = 0; i < count; i++)
      names.add(NameAssembler.restore(in));
    // Passing a Name array to toArray gives the result that element type, which is why the cast to
    // Name[] succeeds.
    Name[] namesArray = (Name[]) names.toArray(new Name[names.size()]);
    return new SshFxpName(ctx, id, namesArray);
  }

}
