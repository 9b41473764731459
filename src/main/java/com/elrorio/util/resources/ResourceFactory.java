/*
 * Creates a Resource for a descriptor, and is what a pool calls when it has nothing idle to reuse.
 * Failures are signalled with the nested checked CreationException, which offers the usual four
 * Exception constructors.
 */
package com.elrorio.util.resources;

public interface ResourceFactory {
    Resource create(ResourceDescriptor resourceDescriptor) throws CreationException;

    class CreationException extends Exception {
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
