package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a representation of an SSH byte (RFC 4251, section 5).
 */
public final class SshByte {

    public static final int LENGTH = 1;

    private SshByte() {
    }

    /**
     * Reads one byte and returns it unsigned, 0 to 255.
     */
    public static int readValue(InputStream inputStream) throws IOException {
        return ReadUtil.read(inputStream);
    }

    public static int readIntFrom(InputStream inputStream) throws IOException {
        return readValue(inputStream);
    }

    public static void writeValue(int value, OutputStream outputStream) throws IOException {
        // Only the low eight bits are kept: 256 is written as 0, and -1 is written as 255.
        outputStream.write(value & 0xff);
    }

    public static void writeIntTo(int value, OutputStream outputStream) throws IOException {
        writeValue(value, outputStream);
    }
}
