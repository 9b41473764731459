/*
 * Picks a text extractor by file extension and runs it over the file's content. Extractors live in
 * a map keyed by the text after the last dot of the name. Supports checks that key, and parse
 * repeats the lookup, opens the file, extracts the text and closes the stream in all cases.
 * Register adds or replaces an entry and returns the registry, so calls can be chained.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ParserRegistry implements ContentParser {
    private final Map<String, ContentExtractor> parsers;
    private static final String[] strings;

    /**
     * The map is stored as given, so register writes into the caller's map and the caller's later
     * changes show up here.
     */
    public ParserRegistry(Map<String, ContentExtractor> parsers) {
        Assert.notNull(parsers);
        this.parsers = parsers;
    }

    public ParserRegistry() {
        // Starts with an empty HashMap, so no file is supported until an extractor is registered.
        this(new HashMap());
    }

    public boolean supports(VirtualFile file) {
        String extension = this.extensionOf(file);
        return this.parsers.containsKey(extension);
    }

    public String parse(VirtualFile file) throws ContentParseException {
        // Checks that the extension is registered before anything is opened; the assertion message
        // carries the file path.
        Assert.isTrue(this.supports(file), strings[0] + file.getPath());
        InputStream in = null;

        String text;
        try {
            in = file.getInputStream(0L);
            ContentExtractor extractor = this.parsers.get(this.extensionOf(file));
            text = extractor.extract(in);
        } catch (Exception e) {
            // Any failure, from opening the stream or from the extractor, is wrapped in
            // ContentParseException.
            throw new ContentParseException(e);
        } finally {
            // Runs whether extraction succeeds or throws, so the stream is released either way; in
            // is still null if opening failed.
            IOTools.close(in);
        }

        return text;
    }

    public ParserRegistry register(String extension, ContentExtractor parser) {
        // Replaces any extractor already stored under the same key. Keys match exactly, so "PDF"
        // and "pdf" are different entries.
        this.parsers.put(extension, parser);
        return this;
    }

    public String toString() {
        return strings[1] + this.parsers + '}';
    }

    /**
     * Returns the text after the last dot (char code 46). "report.tar.gz" gives "gz", while a name
     * with no dot or a trailing dot, such as "notes.", gives "". Such a file is supported only if
     * an extractor is registered under the empty key.
     */
    private String extensionOf(VirtualFile file) {
        String name = file.getName();
        String ret = "";
        int dot = name.lastIndexOf(46);
        if (dot != -1 && dot < name.length() - 1) {
            ret = name.substring(dot + 1);
        }

        return ret;
    }

    // Helpers that XOR-decode the string constants.
    private static char[] decodeChars(String chars) {
        // Single-character inputs get one XOR here ahead of the positional pass; longer inputs are
        // untouched.
        char[] ret = chars.toCharArray();

        if (ret.length == 1) {
            ret[0] = ((char) (ret[0] ^ 'e'));
        }

        return ret;
    }

    /**
     * XORs characters in place, cycling five keys by index modulo 5, so index 5 reuses the key of
     * index 0; the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 101;
            }

            chars[i] = ((char) (c ^ key));
        }

        return (new String(chars)).intern();
    }

    static {
        // Filled once at class load, before parse or toString can read it.
        strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
