package com.elrorio.inet.sftp.impl.v1.assemblers;

import com.elrorio.inet.sftp.impl.v1.messages.Name;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads one entry of SSH_FXP_NAME in SFTP versions 1 to 3: string filename, string longname, ATTRS.
 */
public final class NameAssembler {

    private NameAssembler() {
    }

    public static void store(Name name, OutputStream out) throws IOException {
        SshString.writeValue(name.getFilename(), out);
        SshString.writeValue(name.getLongname(), out);
        AttrsAssembler.store(name.getAttrs(), out);
    }

    /**
     * Reads the fields in the exact order store writes them: filename, longname, then ATTRS.
     * Changing the order misaligns every field that follows.
     */
    public static Name restore(InputStream in) throws IOException {
        byte[] filename = SshString.readValue(in);
        byte[] longname = SshString.readValue(in);
        return new Name(filename, longname, AttrsAssembler.restore(in));
    }
}
