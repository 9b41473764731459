/*
 * Lets Apache POI's ExtractorFactory pick an extractor for the stream's format and returns its
 * text, wrapping any Throwable in TextExtractionException.
 */
package com.elrorio.inet.mft.subsystems.searching;

import java.io.InputStream;

import org.apache.poi.extractor.ExtractorFactory;

public class PoiTextExtractor implements ContentExtractor {

    public String extract(InputStream inputStream) throws TextExtractionException {
        try {
            return ExtractorFactory.createExtractor(inputStream).getText();
        } catch (Throwable e) {
            throw new TextExtractionException(e);
        }
    }
}
