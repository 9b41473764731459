/*
 * Read-only DataFile that builds a javax.activation MimetypesFileTypeMap from the stream of a
 * wrapped DataSource. Reading is allowed exactly when the source allows it. Writing is never
 * allowed, and write always throws. Each read opens a new stream and parses it afresh, so later
 * changes in the source show up on the next read.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.DataSource;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.MimetypesFileTypeMap;

public class MimeTypeDataFile implements DataFile<MimetypesFileTypeMap> {

    /**
     * Checked for null in the constructor and never replaced afterwards.
     */
    private final DataSource source;

    public MimeTypeDataFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    @Override
    public boolean writeAllowed() {
        return false;
    }

    @Override
    public boolean readAllowed() {
        return source.readAllowed();
    }

    @Override
    public void write(MimetypesFileTypeMap data) throws IOException {
        // Throws no matter what data is passed, in line with writeAllowed returning false.
        throw new IOException(message);
    }

    @Override
    public MimetypesFileTypeMap read() throws IOException {
        // The stream is obtained before the try block, so a failure here propagates unchanged and
        // nothing needs closing.
        InputStream input = source.getInputStream();
        try {
            return new MimetypesFileTypeMap(input);
        } catch (Exception e) {
            // Any parse failure is turned into an IOException so that it fits the throws clause of
            // read.
            throw IOTools.ioException(e);
        } finally {
            // Closed on both success and failure, so the source's stream never outlives this call.
            IOTools.close(input);
        }
    }

    private static final String message = xorDecode(toXorChars(""));

    /**
     * Returns a copy of the characters; a one-character string has that character XORed with 0x3a
     * first.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String xorDecode(char[] chars) {
        // Changes the array in place, using keys 72, 27, 44, 33 and 58 by position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
