/*
 * ContentExtractor that loads a PDF from the given stream with PDFBox and writes all of its text
 * through a PDFTextStripper into a StringWriter. The collected string is returned as the text. Any
 * Throwable raised while loading or stripping becomes a TextExtractionException. The document is
 * closed in every case, and errors from closing it are only logged at WARNING.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

public class PdfTextExtractor implements ContentExtractor {

    @Override
    public String extract(InputStream file) throws TextExtractionException {
        boolean flags = ExtractionFlags.enabled;
        PDDocument document = null;
        String text;
        try {
            // This method never closes the caller's stream, so the caller remains responsible for
            // it.
            document = PDDocument.load(file);
            PDFTextStripper stripper = new PDFTextStripper();
            StringWriter writer = new StringWriter();
            stripper.writeText(document, writer);
            text = writer.toString();
        } catch (Throwable error) {
            // Because Throwable is caught, even an Error is rethrown as TextExtractionException,
            // after the finally block has closed the document.
            throw new TextExtractionException(error);
        } finally {
            // If load failed, document is still null and closeDocument returns without doing
            // anything.
            closeDocument(document);
        }
        if (flags) {
            AbstractEvent.controlFlag = !AbstractEvent.controlFlag;
        }
        return text;
    }

    private void closeDocument(PDDocument document) {
        if (document == null) return;
        try {
            document.close();
        } catch (Exception e) {
            // A close failure does not discard text that was already extracted; it is only logged.
            logFailure(e);
        }
    }

    private void logFailure(Exception e) {
        // The logger is looked up by name on each call, and the method returns early when WARNING
        // is disabled.
        Logger logger = Logger.getLogger(messages[0]);
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, messages[1], e);
    }

    /**
     * Entry 0 is the logger name and entry 1 is the close-failure message.
     */
    private static final String[] messages = new String[]{xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Returns a copy of the characters; a one-character string has that character XORed with 0x1f
     * first.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String xorDecode(char[] chars) {
        // Changes the array in place, using keys 92, 36, 28, 90 and 31 by position modulo 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
