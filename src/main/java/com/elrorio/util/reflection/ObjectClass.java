package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

/**
 * The class of an object (null for null).
 */
public class ObjectClass extends UnaryFunction<Object, Class> {

    @Override
    public Class evaluate(Object value) {
        // Gives the runtime class, not the declared one.
        return value == null ? null : value.getClass();
    }
}
