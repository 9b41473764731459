package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the SSH data types (RFC 4251, section 5) to an underlying stream.
 */
public class SshWriter extends FilterOutputStream {

    public SshWriter(OutputStream out) {
        super(out);
    }

    /**
     * Hands the whole array to the underlying stream in one call, where FilterOutputStream's own
     * version writes it byte by byte.
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }

    /**
     * The typed writes below also go straight to the underlying stream and skip this filter's
     * write methods.
     */
    public void writeByte(int value) throws IOException {
        SshByte.writeValue(value, out);
    }

    public void writeBoolean(boolean value) throws IOException {
        SshBoolean.writeBooleanTo(value, out);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeValue(value, out);
    }

    /**
     * Writes text as a UTF-8 SSH string.
     */
    public void writeString(String value) throws IOException {
        SshString.writeValue(value, out);
    }

    /**
     * Writes the bytes as given, with no character encoding.
     */
    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }
}
