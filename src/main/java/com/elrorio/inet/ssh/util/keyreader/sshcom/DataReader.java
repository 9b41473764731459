/*
 * Reads big-endian binary fields from a stream: 32-bit integers, byte strings prefixed by a 32-bit
 * length, text decoded from such strings, and multi-precision integers whose prefix gives a bit
 * count. The format classes wrap byte arrays in readers and call these methods in the exact order
 * the fields appear, since every read consumes bytes from the one shared stream.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/*
 *  DataReader
 *  com.elrorio.inet.ssh.util.keyreader.sshcom
 *
 */
public class DataReader {
    private static final String charset = xorDecode(toXorChars("")); // NON-NLS
    private final DataInputStream input;
    private static final String errorMessage = xorDecode(toXorChars(""));

    public DataReader(InputStream input) {
        Assert.notNull(input);
        // DataInputStream supplies big-endian readInt and readFully, which throws EOFException
        // when the stream ends before the requested count.
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative length makes the allocation fail, and a huge one may exhaust memory. Both
            // cases are turned into IOException below, so callers see a format error.
            byte[] bytes = new byte[input.readInt()];
            input.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage); // NON-NLS
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage); // NON-NLS
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), charset);
    }

    public BigInteger readMpint() throws IOException {
        // The prefix counts bits, rounded up to whole bytes: 1024 bits gives (1024+7)/8 = 128
        // bytes, and 1 bit gives 1 byte. A prefix near Integer.MAX_VALUE overflows to a negative
        // sum and ends in IOException.
        int length = (readInt() + 7) / 8;
        if (length == 0) {
            // A one-byte zero array yields BigInteger zero.
            return new BigInteger(new byte[1]);
        }

        try {
            byte[] bytes = new byte[length];
            input.readFully(bytes);
            return new BigInteger(padSignByte(bytes));
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage); // NON-NLS
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage); // NON-NLS
        }
    }

    private byte[] padSignByte(byte[] bytes) {
        // BigInteger reads bytes as two's complement, so a leading byte with its high bit set
        // would give a negative number. Prepending a zero byte keeps the value positive: 0x80
        // becomes 0x00 0x80 = 128 instead of -128.
        if (bytes.length >= 1 && bytes[0] < 0) {
            byte[] paddedBytes = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, paddedBytes, 1, bytes.length);
            return paddedBytes;
        }
        return bytes;
    }

    // helpers that decode the XOR-obfuscated string constants
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 35);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 2 :
                    i % 5 == 1 ? 86 :
                            i % 5 == 2 ? 13 :
                                    i % 5 == 3 ? 23 : 35));
        }
        return new String(chars).intern();
    }
}
