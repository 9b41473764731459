package com.elrorio.inet.ssh.types;

import com.elrorio.inet.ssh.util.ReadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * This class is a representation of an SSH string: a uint32 length followed by that many bytes (RFC 4251, section 5).
 */
public final class SshString {

    private SshString() {
    }

    /**
     * Reads an SSH string from the specified input stream and returns its bytes.
     *
     * @param inputStream we read from.
     * @return the bytes of the string.
     * @throws IOException if an I/O error occurs or the stream ends early.
     */
    public static byte[] readValue(InputStream inputStream) throws IOException {
        // The length is an unsigned 32-bit count that can reach 2^32-1, but a Java array holds at
        // most Integer.MAX_VALUE bytes, so the check must come before the cast.
        long length = SshUint32.readValue(inputStream);
        if (length > Integer.MAX_VALUE) {
            throw new IOException("SSH string too long: " + length);
        }
        // Blocks until every byte has come and throws EOFException if the stream ends first.
        return ReadUtil.read((int) length, inputStream);
    }

    /**
     * Reads an SSH string from the specified input stream and decodes it with the given charset.
     */
    public static String readValue(InputStream inputStream, String charsetName) throws IOException {
        return new String(readValue(inputStream), charsetName);
    }

    /**
     * Writes the specified bytes as an SSH string.
     */
    public static void writeValue(byte[] value, OutputStream outputStream) throws IOException {
        writeValue(value, 0, value.length, outputStream);
    }

    /**
     * Writes <code>length</code> bytes of <code>value</code> from <code>offset</code> as an SSH string.
     */
    public static void writeValue(byte[] value, int offset, int length, OutputStream outputStream) throws IOException {
        // The prefix counts only the bytes written from offset, not value.length.
        SshUint32.writeIntTo(length, outputStream);
        outputStream.write(value, offset, length);
    }

    /**
     * Writes the specified text as an SSH string in UTF-8, the encoding SSH names and messages use.
     */
    public static void writeValue(String value, OutputStream outputStream) throws IOException {
        // The prefix counts encoded bytes, not chars: "é" is written with length 2.
        writeValue(value.getBytes(StandardCharsets.UTF_8), outputStream);
    }

    /**
     * Writes the specified text as an SSH string encoded with the given charset.
     */
    public static void writeValue(String value, String charsetName, OutputStream outputStream) throws IOException {
        writeValue(value.getBytes(charsetName), outputStream);
    }
}
