package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the SSH data types (RFC 4251, section 5) from an underlying stream.
 */
public class SshReader extends FilterInputStream {

    /**
     * Reads go straight to the wrapped stream.
     */
    public SshReader(InputStream in) {
        super(in);
    }

    public boolean readBoolean() throws IOException {
        return SshBoolean.readBooleanFrom(in);
    }

    /**
     * Returned as a long because a uint32 can exceed the int range.
     */
    public long readUint32() throws IOException {
        return SshUint32.readValue(in);
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }

    /**
     * Reads an SSH string as UTF-8 text.
     */
    public String readString() throws IOException {
        // Bytes that are not valid UTF-8 become replacement characters, not an error.
        return new String(readStringAsByteArray(), StandardCharsets.UTF_8);
    }
}
