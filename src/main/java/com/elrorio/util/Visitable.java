/*
 * Generic visitor contract: accept takes a visitor whose type extends the empty marker
 * VisitorBase, returns any Object, and reports failure through the checked VisitorException.
 */
package com.elrorio.util;

public interface Visitable<V extends Visitable.VisitorBase> {
    Object accept(V visitor) throws Visitable.VisitorException;

    interface VisitorBase {
    }

    class VisitorException extends Exception {
        public VisitorException() {
            super();
        }

        public VisitorException(String message) {
            super(message);
        }

        public VisitorException(String message, Throwable cause) {
            super(message, cause);
        }

        public VisitorException(Throwable cause) {
            super(cause);
        }
    }
}
