/*
 * ContentParser that finds a file's MIME type from its name through a MimetypesFileTypeMap and
 * hands the file's stream to the ContentExtractor registered for that type. The map is loaded once
 * in the constructor. If the data file is not readable, or reading it fails, an empty
 * MimetypesFileTypeMap is used and the event is logged. supports and parse use the same lookup,
 * and parse refuses any file that supports rejects.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.io.DataFile;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

public class TextExtractorRegistry implements ContentParser {

    private final MimetypesFileTypeMap mimeTypes;
    /**
     * The caller's map is stored without a copy, so entries added through register and changes
     * made outside are seen by both sides.
     */
    private final Map<String, ContentExtractor> extractors;

    public TextExtractorRegistry(DataFile<MimetypesFileTypeMap> mimeTypes, Map<String, ContentExtractor> extractors) {
        // The map is loaded before the extractors are checked for null, so reading happens even
        // when the constructor then fails.
        this.mimeTypes = loadMimeTypes(mimeTypes);
        Assert.notNull(extractors);
        this.extractors = extractors;
    }

    public TextExtractorRegistry(DataFile<MimetypesFileTypeMap> mimeTypes) {
        // Starts with an empty HashMap; extractors are added afterwards through register.
        this(mimeTypes, new HashMap<String, ContentExtractor>());
    }

    @Override
    public boolean supports(VirtualFile file) {
        String contentType = contentTypeOf(file);
        // A file whose type equals defaultType is never supported, even when an extractor is
        // registered under that type.
        return !defaultType.equals(contentType) && extractors.containsKey(contentType);
    }

    @Override
    public String parse(VirtualFile file) throws ContentParseException {
        // The precondition fails with the file's path appended to the message.
        Assert.isTrue(supports(file), messages[5] + file.getPath());
        InputStream input = null;
        try {
            input = file.getInputStream(0L);
            // The type is looked up again in the same map, so it matches the one supports
            // accepted.
            return extractors.get(contentTypeOf(file)).extract(input);
        } catch (Exception e) {
            // Any Exception, including a TextExtractionException from the extractor, is wrapped in
            // a ContentParseException.
            throw new ContentParseException(e);
        } finally {
            // Closed here after the extractor returns or fails, so extractors do not own the
            // stream.
            IOTools.close(input);
        }
    }

    /**
     * Replaces any extractor already registered for the same type, and returns this so that calls
     * can be chained.
     */
    public TextExtractorRegistry register(String contentType, ContentExtractor extractor) {
        extractors.put(contentType, extractor);
        return this;
    }

    @Override
    public String toString() {
        return messages[4] +
                mimeTypes + messages[3] +
                extractors +
                '}';
    }

    private String contentTypeOf(VirtualFile file) {
        return mimeTypes.getContentType(file.getName());
    }

    private MimetypesFileTypeMap loadMimeTypes(DataFile<MimetypesFileTypeMap> mimeTypes) {
        // Without read permission the data file is never read: an empty map is used and the event
        // is logged at INFO.
        if (!mimeTypes.readAllowed()) {
            logNoMimeData();
            return new MimetypesFileTypeMap();
        }
        try {
            return mimeTypes.read();
        } catch (Exception e) {
            // On a read failure the error is logged at WARNING and an empty map is used, so
            // construction still succeeds.
            logLoadFailure(e);
            return new MimetypesFileTypeMap();
        }
    }

    private void logNoMimeData() {
        Logger.getLogger(messages[1]).log(Level.INFO, messages[0]);
    }

    private void logLoadFailure(Exception e) {
        Logger.getLogger(messages[1]).log(Level.WARNING, messages[2], e);
    }

    private static final String defaultType = xorDecode(toXorChars(""));
    /**
     * Entries by index: 0 is the no-data message, 1 is the logger name, 2 is the load-failure
     * message, 3 and 4 are the toString pieces, and 5 is the precondition message.
     */
    private static final String[] messages = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Returns a copy of the characters; a one-character string has that character XORed with 0x63
     * first.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String xorDecode(char[] chars) {
        // Changes the array in place, using keys 18, 27, 20, 62 and 99 by position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
