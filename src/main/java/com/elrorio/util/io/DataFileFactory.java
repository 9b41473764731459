/*
 * Declares a factory that builds a DataFile of type T from a key of type K and reports failure
 * through its own checked CreationException.
 */
package com.elrorio.util.io;

public interface DataFileFactory<T, K> {
    
    DataFile<T> create(K key) throws CreationException;

    public static class CreationException extends Exception {

        public CreationException() {
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable cause) {
            super(message, cause);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
