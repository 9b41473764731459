/*
 * Reads a tagged, length-prefixed binary structure from a stream: unsigned single bytes, lengths
 * in a short or a long form, and signed big integers whose byte count comes from such a length.
 * Callers set the order themselves, reading each tag byte with readByte before the value that
 * follows it.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private final DataInputStream stream;


    public DataReader(InputStream stream) {
        Assert.notNull(stream);

        
        this.stream = new DataInputStream(stream);
    }


    public int readByte() throws IOException {
        // Masks to 0..255 so that tag and length bytes above 0x7f are not sign-extended.
        return stream.readByte() & 0xff;
    }

    public BigInteger readBigInteger() throws IOException {
        int l = readLength();

        try {
            // A negative length from a long-form field reaching the int sign bit, or one too large
            // to allocate, is reported as IOException; a stream shorter than the length ends in
            // EOFException from readFully.
            byte[] data = new byte[l];
            stream.readFully(data);

            // Bytes are read as big-endian two's complement, so a value with its top bit set needs
            // a leading zero byte to stay positive; a zero length makes BigInteger throw
            // NumberFormatException, which is not caught here.
            return new BigInteger(data);
        } catch (NegativeArraySizeException e) {
            throw new IOException(decodedText);
        } catch (OutOfMemoryError e) {
            throw new IOException(decodedText);
        }
    }

    public int readLength() throws IOException {
        int l = readByte();
        
        // long form: the low bits give the number of following length bytes
        if ((l & 0x80) != 0) {
            // Example: 0x30 is a length of 48, while 0x82 0x01 0x00 gives c = 2 and l = 0x0100 =
            // 256. With more than four length bytes the earliest ones are shifted out of the int.
            int c = l & 0x7f;
            l = 0;

            for (int i=0; i<c; i++) {
                l = (l << 8) | readByte();
            }
        }

        return l;
    }


    private static char[] toXorChars(String encode) {
        char[] chars = encode.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }

        return chars;
    }

    private static String decodeXor(char[] chars) {
        for (int i=0, l=chars.length; i<l; i++) {
            chars[i] ^= (char)(i % 5 == 0 ? 0x5e : i % 5 == 1 ? 0x79 : i % 5 == 2 ? 0x57 : i % 5 == 3 ? 0x0f : 0x48);
        }
        return new String(chars).intern();
    }


    private static final String decodedText = decodeXor(toXorChars(""));
}
