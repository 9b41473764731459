package com.elrorio.util.reflection;

/**
 * Thrown when a property of a bean cannot be read or written.
 */
public class PropertyException extends Exception {

    public PropertyException(Throwable cause, ObjectProperty property) {
        // String.valueOf turns a null property into the message null instead of throwing;
        // otherwise the message is the property name.
        super(String.valueOf(property), cause);
    }
}
