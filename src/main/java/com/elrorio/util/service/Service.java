package com.elrorio.util.service;

import com.elrorio.util.Disposable;

/**
 * A service that runs in a context of type T between {@link #start} and {@link #stop};
 * {@link #dispose} stops it for good.
 */
public interface Service<T> extends Disposable {

    /**
     * Throws ServiceException when the service cannot be started.
     */
    void start(T context) throws ServiceException;

    void stop();

    boolean isStarted();

    /**
     * Thrown when a start fails, for example on a disposed or running service, or wraps the
     * start's own failure.
     */
    class ServiceException extends Exception {

        public ServiceException() {
        }

        public ServiceException(String message) {
            super(message);
        }

        public ServiceException(String message, Throwable cause) {
            super(message, cause);
        }

        public ServiceException(Throwable cause) {
            super(cause);
        }
    }
}
