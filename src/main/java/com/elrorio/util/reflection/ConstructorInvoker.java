package com.elrorio.util.reflection;

import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import java.lang.reflect.Constructor;

/**
 * Makes an object through the constructor whose parameters take the given arguments.
 */
public final class ConstructorInvoker {

    private ConstructorInvoker() {
    }

    /**
     * Parameter types are the runtime classes of args, matched non-explicitly. Every failure,
     * including "no matching constructor", reaches the caller as a ReflectionException.
     */
    public static <T> T invoke(Class type, Object... args) throws ReflectionException {
        try {
            Constructor constructor = ConstructorFinder.find(type, new ConstructorParametersEqual(false,
                    Algorithms.<Class, Class>copy(TransformIterator.iterator(args, new ObjectClass()))));
            if (constructor == null) {
                throw new NoSuchMethodException(type.getName() + ".<init>");
            }
            // Lets private and package-private constructors be called as well.
            constructor.setAccessible(true);
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }
}
