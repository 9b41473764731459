package com.elrorio.util.functor.adapters;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * True for the instances of a class.
 */
public class Instance<T> extends UnaryPredicate<T> {

    private final Class type;

    public Instance(Class type) {
        Assert.notNull(type);
        this.type = type;
    }

    @Override
    public boolean evaluate(T value) {
        // isInstance is false for null and true for instances of subclasses of type.
        return type.isInstance(value);
    }
}
