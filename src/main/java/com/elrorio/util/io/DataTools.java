/*
 * Reads a value from a DataSource by trying several readers in order, each on a fresh input
 * stream, and returns the first result that succeeds.
 */
package com.elrorio.util.io;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;

public class DataTools {

    /**
     * An IOException is thrown if every reader fails, or if FileSource.stopRequested is set after
     * a failure; with no readers it is thrown at once. Exceptions from the readers are dropped, so
     * the IOException carries none of them.
     */
    public static <T> T read(DataSource source, DataReader<T>... readers) throws IOException {
        for (DataReader<T> dataReader : readers) {
            try {
                return DataTools.restore(source, dataReader);
            } catch (Exception ex) {
                // try the next reader
            }
            
            if (FileSource.stopRequested) break;
        }

        throw new IOException(failureMessage);
    }

    private static <T> T restore(DataSource source, DataReader<T> reader) throws Exception {
        // Each attempt opens its own stream and closes it in the finally block, whether the reader
        // returns or throws.
        InputStream input = source.getInputStream();
        try {
            return reader.read(input);
        } finally {
            IOTools.close(input);
        }
    }

    /**
     * Private so that the class holds only static helpers.
     */
    private DataTools() {
    }

    private static final String failureMessage = decode(toChars(""));

    // the string constants are stored obfuscated and decoded on class load
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 47; break;
                case 1: key = 54; break;
                case 2: key = 114; break;
                case 3: key = 116; break;
                default: key = 37; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
