package com.elrorio.util.reflection;

/**
 * Thrown when a reflective call (a method, field or constructor found by name or predicate) fails.
 */
public class ReflectionException extends Exception {

    public ReflectionException(Throwable cause) {
        // With only a cause, Throwable takes its message from the cause's toString.
        super(cause);
    }
}
