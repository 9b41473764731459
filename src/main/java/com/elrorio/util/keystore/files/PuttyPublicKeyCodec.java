/*
 * Wraps another PublicKey codec in a line-based text envelope. On write, the base codec produces
 * the binary key, which is Base64-formatted between a header and a footer from the constant table
 * and then encoded with the table's charset. On read, lines are scanned for a start marker, the
 * Base64 body is gathered up to an end marker and decoded, and the bytes are handed back to the
 * base codec. The base codec is the only instance state.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.PublicKey;

public class PuttyPublicKeyCodec implements DataCodec<PublicKey>
{
    /**
     * Codec for the binary key body, checked with Assert.notNull in the constructor and used
     * unchanged by both write and read.
     */
    private final DataCodec<PublicKey> base;
    /**
     * Text table built once at class load. By use: 6 and 7 frame written output, 0 and 1 mark the
     * body when reading, 2 is the missing-start message, 3 is the charset name for reading and
     * writing, 4 is a prefix of body lines to skip, and 5 starts toString.
     */
    private static final String[] encodedStrings = {decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")), decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer("")),
                                                    decryptString(toCharBuffer(""))};

    public PuttyPublicKeyCodec(DataCodec<PublicKey> base)
    {
        Assert.notNull(base);
        this.base = base;
    }

    public void write(PublicKey data, OutputStream out) throws IOException
    {
        try {
            // The whole text is built in memory before out.write, so a failure in the base codec
            // or the Base64 step writes nothing to the stream.
            StringBuilder header = new StringBuilder(encodedStrings[6]);
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            base.write(data, ba);
            header.append(Base64Format.formatData(ba.toByteArray()));
            header.append(encodedStrings[7]);
            out.write(StringTools.encode(header.toString(), encodedStrings[3]));
        } catch (Exception e) {
            // Every failure in the block, including a ClassCastException or charset error, is
            // routed through IOTools.ioException and thrown.
            throw IOTools.ioException(e);
        }
    }

    public PublicKey read(InputStream in) throws IOException
    {
        // The reader wraps the caller's stream and is not closed here, so the caller keeps
        // ownership of in.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, encodedStrings[3]));
        try {
            String pubLine = null;
            // First phase: discard lines until one contains the start marker; reaching end of
            // stream first raises the missing-marker IOException.
            while (true) {
                pubLine = reader.readLine();
                if (pubLine == null) {
                    throw new IOException(encodedStrings[2]);
                }
                if (pubLine.indexOf(encodedStrings[0]) != -1) {
                    break;
                }
            }
            StringBuffer keyData = new StringBuffer();
            // Second phase: stops at the end marker or at end of stream, so a missing end marker
            // is tolerated; trimmed lines are concatenated, e.g. "QUJD" and "REVG" become
            // "QUJDREVG".
            while (true) {
                String line = reader.readLine();
                if (line == null || line.indexOf(encodedStrings[1]) != -1)
                    break;
                if (!line.startsWith(encodedStrings[4])) {
                    keyData.append(line.trim());
                }
            }
            byte key[] = Base64Format.parseData(keyData.toString());
            ByteArrayInputStream ba = new ByteArrayInputStream(key);

            return base.read(ba);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder(encodedStrings[5]);
        result.append(base);
        result.append('}');

        return result.toString();

    }

    private static char[] toCharBuffer(String string)
    {
        char[] buffer = string.toCharArray();
        if (buffer.length == 1) {
            buffer[0] ^= 0x61;
        }
        return buffer;
    }

    /**
     * XORs each char in place with a key chosen by position mod 5, e.g. position 7 uses the
     * position-2 key 0x3c, then interns the result.
     */
    private static String decryptString(char[] buffer)
    {
        for (int i = 0, bufferLen = buffer.length; i < bufferLen; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x3f;
                    break;
                case 1:
                    key = 0xa;
                    break;
                case 2:
                    key = 0x3c;
                    break;
                case 3:
                    key = 0x7a;
                    break;
                default:
                    key = 0x61;
            }
            buffer[i] = (char) (buffer[i] ^ key);
        }
        return new String(buffer).intern();
    }
}
