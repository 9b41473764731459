package com.elrorio.inet.mft.subsystems.searching;

/**
 * Thrown when an extractor can't read the text of a document.
 */
public class TextExtractionException extends Exception {

    /**
     * Both the message and the cause come from the wrapped throwable.
     */
    public TextExtractionException(Throwable cause) {
        super(cause);
    }
}
