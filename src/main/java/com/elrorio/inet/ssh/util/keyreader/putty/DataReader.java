/*
 * Reads length-prefixed fields from a stream. Each field is a 4-byte big-endian length followed by
 * that many bytes, returned as raw bytes, as text in a fixed charset or as a signed BigInteger.
 * Nothing is buffered or skipped, so callers must read fields in the order they were written.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader
{
    private static final String charsetName = xorDecode(seedChars(""));
    private static final String errorMessage = xorDecode(seedChars(""));

    private final DataInputStream input;

    public DataReader(InputStream input)
    {
        Assert.notNull(input);

        this.input = new DataInputStream(input);
    }

    /**
     * For example, the length bytes 00 00 00 03 make it read the next three bytes. A negative
     * length, or one too large to allocate, becomes an IOException with a fixed message, and a
     * stream that ends early makes readFully throw EOFException.
     */
    public byte[] readStringAsByteArray() throws IOException
    {
        try {
            int length = input.readInt();
            byte[] result = new byte[length];
            input.readFully(result);
            return result;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException
    {
        return new String(readStringAsByteArray(), charsetName);
    }

    /**
     * The bytes are read as two's complement, so a leading byte of 0x80 or above gives a negative
     * number: the bytes 00 80 give 128, while 80 alone gives -128.
     */
    public BigInteger readMpint() throws IOException
    {
        return new BigInteger(readStringAsByteArray());
    }

    private static char[] seedChars(String arg0)
    {
        char[] chars = arg0.toCharArray();
            if(chars.length == 1) {
                chars[0] = (char)(chars[0] ^ 0x5);
            }
            return chars;
    }

    private static String xorDecode(char[] arg0)
    {
        for (int i = 0, l = arg0.length; i < l; i++) {
            arg0[i] = (char)(arg0[i] ^ ((i % 5 == 0) ? 0x7e : (i % 5 == 1) ? 0x19 : (i % 5 == 2) ? 0x6c : (i % 5 == 3) ? 0x4e : 0x5));
        }
        return new String(arg0).intern();
    }
}
