/*
 * Contract for turning a string into a value of a requested class.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public interface ValueFactory {

    /**
     * Returns a value of the given class built from the string, or throws CreationException when
     * it can't convert.
     */
    Object create(Class clazz, String value) throws CreationException;

    @SuppressWarnings({"UnusedDeclaration"})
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
