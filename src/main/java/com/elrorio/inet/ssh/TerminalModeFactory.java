/*
 * Encodes a list of terminal modes into one byte array and decodes it back, using a set of
 * assemblers indexed two ways. Storing looks up each mode's assembler by exact class and lets it
 * write its entry, then appends a zero byte. Restoring reads a code byte, looks up the assembler
 * by code and lets it read the rest of that entry, stopping at a zero byte or the end of the data.
 * The two maps are filled once in the constructor and only read afterwards.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TerminalModeFactory {
    private static final int initialValue = 0;
    /**
     * modesByCode maps an Integer mode code to its assembler, and assemblersByClass maps a mode
     * class to its assembler.
     */
    private Map modesByCode;
    private Map assemblersByClass;
    private static final String mismatchMessage = xorToString(toXorChars(""));

    public TerminalModeFactory(TerminalModeAssembler[] assemblers) {
        Assert.notNull(assemblers);
        modesByCode = new HashMap();
        assemblersByClass = new HashMap();
        int i = initialValue;

        // A repeated code or class overwrites the earlier entry, so the last assembler given wins
        // for that key.
        while (i < assemblers.length) {
            TerminalModeAssembler assembler = assemblers[i];
            modesByCode.put(new Integer(assembler.getModeCode()), assembler);
            assemblersByClass.put(assembler.getModeClass(), assembler);
            i++;
        }

    }

    public TerminalModeAssembler[] getAssemblers() {
        // Taken from the code map, so an assembler replaced by a duplicate code is not returned;
        // the order follows HashMap iteration and is unspecified.
        Collection collection = modesByCode.values();
        return (TerminalModeAssembler[]) collection.toArray(new TerminalModeAssembler[collection.size()]);
    }

    public byte[] storeModes(TerminalMode[] modes) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            int i = initialValue;

            while (i < modes.length) {
                TerminalMode mode = modes[i];
                TerminalModeAssembler assembler = (TerminalModeAssembler) assemblersByClass.get(mode.getClass());
                // A mode whose class has no registered assembler is rejected here; subclasses of a
                // registered class do not match because the lookup uses the exact class.
                Assert.isTrue(assembler != null, mismatchMessage);
                assembler.storeMode(mode, stream);
                i++;
            }

            // a zero mode code ends the encoded list
            stream.write(initialValue);
            return stream.toByteArray();
        } catch (Exception e) {
            // Failures inside the try are rethrown as RuntimeException carrying only the original
            // message, without the cause attached.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * For example, an input of one code byte, that assembler's data, and then 0 yields one mode;
     * an empty array yields an empty result, and bytes after the first zero are ignored.
     */
    public TerminalMode[] restoreModes(byte[] bytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        List list = new ArrayList();

        try {
            int read;

            // read returns 0 to 255, or -1 at the end of the data, so both the end of input and
            // the zero terminator stop the loop.
            while ((read = stream.read()) != -1 && read != initialValue) {
                TerminalModeAssembler assembler = (TerminalModeAssembler) modesByCode.get(new Integer(read));
                Assert.isTrue(assembler != null, mismatchMessage);
                list.add(assembler.restoreMode(stream));
            }

            return (TerminalMode[]) list.toArray(new TerminalMode[list.size()]);
        } catch (Exception e) {
            // Failures while decoding surface as IllegalArgumentException carrying only the
            // original message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 104;
        }
        return chars;
    }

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
                    key = 20;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 104;
                    break;
            }
            current[index] = (char) (ch ^ key);
        }
        return new String(copy).intern();
    }
}
