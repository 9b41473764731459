package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.IOTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The extractor of plain text documents: their content is their text.
 */
public class ExtractionFlags implements ContentExtractor {

    public static boolean enabled;

    public String extract(InputStream in) throws TextExtractionException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 8 KB chunks until read returns -1. The stream is left open for
            // the caller to close.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes the bytes with the platform default charset.
            return out.toString();
        } catch (Exception e) {
            throw new TextExtractionException(e);
        }
    }
}
