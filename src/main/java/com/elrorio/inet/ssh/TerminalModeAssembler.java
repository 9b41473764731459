/*
 * Base for codecs that write and read one kind of terminal mode to and from a byte stream. Each
 * subclass names the mode code that marks its entry and the concrete TerminalMode class it
 * handles, and TerminalModeFactory picks it by one or the other. When restoring, the factory has
 * already consumed the code byte, so restoreMode reads only what follows it. The factory writes no
 * code byte when storing, so storeMode must write the whole entry itself.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TerminalModeAssembler {

    protected static final int DATA_LENGTH = 5;
    private static final String unsupportedMessage = xorToString(toXorChars(""));

    public abstract int getModeCode();

    public abstract Class getModeClass();

    public abstract void storeMode(TerminalMode mode, OutputStream stream) throws IOException;

    public abstract TerminalMode restoreMode(InputStream stream) throws IOException;

    /**
     * Compares the mode's exact runtime class with getModeClass(), so a subclass of the handled
     * mode is refused.
     */
    protected void assertIsSupported(TerminalMode mode) {
        Assert.areEqual(mode.getClass(), getModeClass(), unsupportedMessage);
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 119;
        }
        return chars;
    }

    /**
     * Works in place: copy and current refer to the same array as chars.
     */
    private static String xorToString(char[] chars) {
        int length = chars.length;
        char[] copy = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] current = copy;
            int index = i;
            char ch = current[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 119;
                    break;
            }
            current[index] = (char) (ch ^ key);
        }
        return new String(copy).intern();
    }
}
