/*
 * Contract for producing a configured SSLContext. Implementations report any failure through the
 * nested checked CreationException, which offers the four standard Exception constructors.
 */
package com.elrorio.util.net.ssl;

import javax.net.ssl.SSLContext;

public interface SSLContextFactory {

    SSLContext create() throws CreationException;


    class CreationException extends Exception {

        public CreationException() {
            super();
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
