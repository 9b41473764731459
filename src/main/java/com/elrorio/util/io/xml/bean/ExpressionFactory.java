/*
 * Builds an expression from a tag name and its attributes, so the tag picks the kind of
 * expression; it declares its own CreationException, separate from ExpressionCreator's.
 */
package com.elrorio.util.io.xml.bean;

import java.util.Map;

public interface ExpressionFactory {

    public Expression create(String tag, Map<String, String> attributes) throws CreationException;

    public static class CreationException extends Exception {
        public CreationException() {}
        public CreationException(String message) { super(message); }
        public CreationException(String message, Throwable cause) { super(message, cause); }
        public CreationException(Throwable cause) { super(cause); }
    }
}
