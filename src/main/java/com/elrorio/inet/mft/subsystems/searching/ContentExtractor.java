/*
 * Contract for turning a raw input stream into plain text, reporting failure as
 * TextExtractionException.
 */
package com.elrorio.inet.mft.subsystems.searching;

import java.io.InputStream;

public interface ContentExtractor {

    String extract(InputStream in) throws TextExtractionException;

}
