package com.elrorio.inet.mft.application;

import com.elrorio.util.functor.UnaryFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates an instance of a class through its constructor without arguments; a class that cannot
 * be created is logged with the given message and gives null, so the callers leave it out.
 */
final class ClassInstantiator<T> extends UnaryFunction<Class<? extends T>, T> {

    private final String message;

    ClassInstantiator(String message) {
        this.message = message;
    }

    /**
     * LinkageError is also caught, so a class whose loading or static initialisation fails gives
     * null instead of stopping the caller.
     */
    public T evaluate(Class<? extends T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            Logger.getLogger(ClassInstantiator.class.getName()).log(Level.WARNING, message + type, e);
            return null;
        }
    }
}
