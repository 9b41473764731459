/*
 * Maps a file name or MIME type string to a CSS class name, using a table of
 * class-name-to-MIME-type entries loaded once from a properties resource. getInstance creates the
 * one instance lazily, and its constructor loads the table. cssClassForName guesses a content type
 * from the file name with a MimetypesFileTypeMap and passes it to cssClassForMime. cssClassForMime
 * parses the type and asks convert for the best entry, where entries with a specific subtype win
 * over general ones.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MimeType2Css {

    /**
     * Resource name of the CSS table; the constructor reads it once.
     */
    private static final String FILE_NAME = decode(toChars(""));
    private static final String GENERAL_SUB_TYPE = "";

    /**
     * Created on the first getInstance call; every static lookup goes through this instance.
     */
    private static MimeType2Css INSTANCE = null;
    private MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();

    /**
     * Keys are CSS class names and values the parsed MIME types they cover; the constructor fills
     * it once and convert only reads it.
     */
    private Map<String, MimeType> cssTypeMap;

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    private MimeType2Css() {
        try {
            cssTypeMap = loadCssTypeMap(FILE_NAME);
        } catch (IOException e) {
            // Wraps an IOException from reading the resource. A missing resource surfaces as the
            // IllegalArgumentException from loadCssTypeMap instead, because only IOException is
            // caught here.
            throw new IllegalStateException(strings[1] + e.getMessage());
        }
    }

    private Map<String, MimeType> loadCssTypeMap(String name) throws IOException {
        Properties properties = new Properties();
        InputStream content = null;
        try {
            // Looks the name up relative to this class first, then through the thread's context
            // class loader, so the table can live in either place.
            content = getClass().getResourceAsStream(name);
            if (content == null) {
                content = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
            }
            if (content == null) {
                throw new IllegalArgumentException(strings[0] + name);
            }
            properties.load(content);
            return parse(properties);
        } finally {
            // Runs on success and also when load, parse or the missing-resource check throws,
            // handing whatever stream was opened, possibly null, to IOTools.close.
            IOTools.close(content);
        }
    }

    private Map<String, MimeType> parse(Properties properties) {
        Map<String, MimeType> mimeTypeMap = new HashMap<String, MimeType>();
        // The raw Enumeration from propertyNames is cast so that each key can be treated as a
        // String.
        for (String key : Collections.list((java.util.Enumeration<String>) properties.propertyNames())) {
            try {
                // A value that javax.activation cannot parse drops only that entry; the rest of
                // the table still loads.
                mimeTypeMap.put(key, new MimeType(properties.getProperty(key)));
            } catch (MimeTypeParseException e) {
                //ignore
            }
        }
        return mimeTypeMap;
    }

    public static MimeType2Css getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MimeType2Css();
        }
        return INSTANCE;
    }

    public static String cssClassForName(String fileName, String defaultName) {
        // MimetypesFileTypeMap derives the type from the file name alone, so no file content is
        // read.
        String type = getInstance().fileTypeMap.getContentType(fileName);
        return cssClassForMime(type, defaultName);
    }

    public static String cssClassForMime(String type, String defaultName) {
        try {
            // A type string that fails to parse yields the caller's defaultName. A parsed type
            // with no matching entry instead yields convert's own initial fallback, not
            // defaultName.
            return getInstance().convert(new MimeType(type));
        } catch (MimeTypeParseException e) {
            return defaultName;
        }
    }

    private String convert(MimeType mimeType) {
        String defaultValue = "";
        // MimeType.match compares primary type and subtype, with a * subtype matching any. The
        // first matching entry whose subtype is not GENERAL_SUB_TYPE is returned at once, while
        // matching general entries are only remembered, the last one seen overriding earlier ones.
        // cssTypeMap is a HashMap, so when several entries of the same kind match, iteration order
        // decides which wins.
        for (Map.Entry<String, MimeType> entry : cssTypeMap.entrySet()) {
            if (entry.getValue().match(mimeType)) {
                if (!isGeneralType(entry.getValue())) {
                    return entry.getKey();
                } else {
                    defaultValue = entry.getKey();
                }
            }
        }
        return defaultValue;

    }

    private boolean isGeneralType(MimeType type) {
        return GENERAL_SUB_TYPE.equals(type.getSubType());
    }

    // Decodes a string constant stored in scrambled form.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string gets an extra XOR with a single fixed key before decode applies
        // its own pass.
        if (chars.length == 1) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by its index modulo 5, then
     * interns the result; index 7, for example, uses the case 2 key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
