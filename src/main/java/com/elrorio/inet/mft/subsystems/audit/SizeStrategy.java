/*
 * Size-based rollover policy: a log file is due once its length exceeds a fixed byte limit given
 * at construction.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.util.Assert;

import java.io.File;

public final class SizeStrategy extends DatedLogFile {

    private final long size;
    private static final String message = fromKeyedChars(toKeyedChars(""));

    public SizeStrategy(String directory, long size) {
        super(directory);
        // Asserts the limit is greater than zero, reporting message when it is not.
        Assert.greater(size, 0L, message);
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }

    public boolean isDue(File logFile) {
        // Strictly greater: with a 1000-byte limit a 1000-byte file is not due but a 1001-byte
        // file is; a missing file has length 0 and is not due.
        return logFile.length() > this.size;
    }

    private static char[] toKeyedChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] = (char) (bytes[0] ^ 'f');
        }

        return bytes;
    }

    /**
     * XORs each character in place with a key selected by index modulo 5, then interns the result.
     */
    private static String fromKeyedChars(char[] chars) {
        for (int i = 0; chars.length > i; ++i) {
            char[] target = chars;
            int index = i;
            char original = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = '`';
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = '\n';
                    break;
                default:
                    key = 'f';
            }

            target[index] = (char) (original ^ key);
        }

        return (new String(chars)).intern();
    }
}
