package com.elrorio.inet.mft.subsystems.searching;

/**
 * Thrown when an index's directory can't be opened or deleted.
 */
public class IndexStorageException extends Exception {

    /**
     * Keeps the storage failure as the cause so its stack trace survives.
     */
    public IndexStorageException(Throwable cause) {
        super(cause);
    }
}
