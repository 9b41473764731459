package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * This class is a representation of an SSH mpint: a two's complement integer, most significant byte first, stored as
 * an SSH string; zero is the empty string (RFC 4251, section 5).
 */
public final class SshMpint {

    private SshMpint() {
    }

    /**
     * Reads an mpint and returns its two's complement bytes (one zero byte for zero).
     */
    public static byte[] readValue(InputStream inputStream) throws IOException {
        byte[] bytes = SshString.readValue(inputStream);
        // BigInteger rejects a zero-length array, so an empty mpint, which means zero, becomes one
        // zero byte.
        return bytes.length == 0 ? new byte[1] : bytes;
    }

    public static BigInteger readBigIntegerFrom(InputStream inputStream) throws IOException {
        return new BigInteger(readValue(inputStream));
    }

    /**
     * Writes the two's complement bytes of a number as an mpint, dropping needless leading bytes.
     */
    public static void writeValue(byte[] value, OutputStream outputStream) throws IOException {
        // Empty input counts as zero for the same reason; BigInteger also drops redundant leading
        // bytes, so {0, 0, 5} is sent as {5}.
        writeBigIntegerTo(new BigInteger(value.length == 0 ? new byte[1] : value), outputStream);
    }

    public static void writeBigIntegerTo(BigInteger value, OutputStream outputStream) throws IOException {
        // Zero must go out as an empty string; toByteArray would give {0}.
        if (value.signum() == 0) {
            SshString.writeValue(new byte[0], outputStream);
        } else {
            // toByteArray adds a sign byte when the top bit is set: 128 becomes {0x00, 0x80}, and
            // -1 becomes {0xff}.
            SshString.writeValue(value.toByteArray(), outputStream);
        }
    }
}
