package com.elrorio.inet.mft.subsystems.docviewer;

/**
 * The document converter that the document viewer runs ended with a failure.
 */
class ConvertionException extends Exception {

    /**
     * Keeps only a message; no cause or exit code is carried.
     */
    ConvertionException(String message) {
        super(message);
    }
}
