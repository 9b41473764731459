/*
 * Declares a Disposable factory that turns a key into a DataSource and reports failure through the
 * nested checked CreationException, which is distinct from the one in DataFileFactory.
 */
package com.elrorio.util.io;

import com.elrorio.util.Disposable;

public interface DataSourceFactory<T> extends Disposable {

    DataSource create(T key) throws CreationException;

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
