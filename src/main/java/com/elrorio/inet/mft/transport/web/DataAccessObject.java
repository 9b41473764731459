package com.elrorio.inet.mft.transport.web;

/**
 * Finds, stores and removes the items of one kind (of type T, found by a key of type K) for the
 * web pages that manage them.
 */
public interface DataAccessObject<T, K> {

    T find(K key) throws DAOException;

    /** Stores a new item and hands back its key. */
    K insert(T item) throws DAOException;

    void update(T item) throws DAOException;

    void delete(T item) throws DAOException;

    T[] items() throws DAOException;

    /** The store could not be reached or refused the change. */
    class DAOException extends RuntimeException {

        public static boolean toggled;

        /**
         * Every instance wraps a cause. Being unchecked, the throws clauses above bind no caller
         * to catch it.
         */
        public DAOException(Throwable cause) {
            super(cause);
        }
    }
}
