package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a representation of an SSH uint64: eight bytes, most significant first (RFC 4251, section 5).
 */
public final class SshUint64 {

    public static final int LENGTH = 8;

    private SshUint64() {
    }

    public static long readValue(InputStream inputStream) throws IOException {
        byte[] b = ReadUtil.read(LENGTH, inputStream);
        long value = 0;
        for (int i = 0; i < LENGTH; i++) {
            // Each round shifts earlier bytes up, so b[0] ends as the most significant byte.
            // Values of 2^63 and above come out negative, as long is signed.
            value = (value << 8) | (b[i] & 0xff);
        }
        return value;
    }

    public static long readLongFrom(InputStream inputStream) throws IOException {
        return readValue(inputStream);
    }

    public static void writeValue(long value, OutputStream outputStream) throws IOException {
        byte[] b = new byte[LENGTH];
        // Filling from the last index with an unsigned shift puts the most significant byte first.
        for (int i = LENGTH - 1; i >= 0; i--) {
            b[i] = (byte) value;
            value >>>= 8;
        }
        outputStream.write(b);
    }

    public static void writeLongTo(long value, OutputStream outputStream) throws IOException {
        writeValue(value, outputStream);
    }
}
