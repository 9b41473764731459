package com.elrorio.inet.ssh.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Blocking reads that fail with an {@link EOFException} when the stream ends before the wanted bytes have come.
 */
public final class ReadUtil {

    private ReadUtil() {
    }

    /**
     * Reads one byte, 0 to 255.
     */
    public static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Reads exactly <code>length</code> bytes.
     */
    public static byte[] read(int length, InputStream in) throws IOException {
        // A negative size would throw NegativeArraySizeException; this reports it as an
        // IOException instead.
        if (length < 0) {
            throw new IOException("Negative length: " + length);
        }
        byte[] data = new byte[length];
        read(data, in);
        return data;
    }

    /**
     * Fills <code>data</code> from the stream.
     */
    public static void read(byte[] data, InputStream in) throws IOException {
        read(data, 0, data.length, in);
    }

    /**
     * Reads exactly <code>length</code> bytes into <code>data</code> at <code>offset</code>.
     */
    public static void read(byte[] data, int offset, int length, InputStream in) throws IOException {
        // InputStream.read may return fewer bytes than asked, so this loops until all have come.
        while (length > 0) {
            int n = in.read(data, offset, length);
            if (n < 0) {
                throw new EOFException();
            }
            offset += n;
            length -= n;
        }
    }

    /**
     * Reads a line ended by LF (a CR before it is dropped), as the SSH version exchange sends them.
     *
     * @return the line, or <code>null</code> at the end of the stream.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reading one byte at a time leaves everything after the LF in the stream.
        while ((b = in.read()) >= 0 && b != '\n') {
            line.write(b);
        }
        // A last line without LF is still returned; null means nothing was read at all.
        if (b < 0 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        // ISO-8859-1 maps each byte to one char, so no input fails to decode.
        return new String(bytes, 0, length, "ISO-8859-1");
    }
}
