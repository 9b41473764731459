/*
 * Maps a jar file to the value of one manifest attribute, with JarTools doing the read. A missing
 * attribute yields an empty string. On failure the function either rethrows as RuntimeException or
 * logs at WARNING and returns an empty string, depending on rethrowError, so lenient callers can
 * chain it without null checks.
 */
package com.elrorio.util.jar;

import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetManifestAttribute extends UnaryFunction<File, String> {

    //~ Static fields/initializers ---------------------------------------------

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    //~ Instance fields --------------------------------------------------------

    private final String attribute;
    /**
     * Chooses between failing fast and skipping unreadable files.
     */
    private final boolean rethrowError;

    //~ Constructors -----------------------------------------------------------

    public GetManifestAttribute(String attribute, boolean rethrowError) {
        this.attribute = attribute;
        this.rethrowError = rethrowError;
    }

    //~ Methods ----------------------------------------------------------------

    @Override
    public String evaluate(File file) {
        try {
            String s = JarTools.getManifestAttribute(file, attribute);
            // A null value is normalised to "", so the next step in a chain always receives a
            // string.
            return s == null ? "" : s;
        } catch (Exception e) {
            return processError(e);
        }
    }

    private String processError(Exception e) {
        if (rethrowError) {
            throw new RuntimeException(e);
        } else {
            // The error is logged and swallowed, and the file then contributes nothing.
            Logger.getLogger(STRINGS[1]).log(Level.WARNING, STRINGS[0], e);
            return "";
        }
    }

    // decoding of the encoded string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
