package com.elrorio.util.reflection;

import java.lang.reflect.Constructor;

/**
 * Makes an object of a class through its constructor of the given parameter types.
 */
public final class ObjectCreator {

    private ObjectCreator() {
    }

    public static <T> T create(Class type, Class[] parameterTypes, Object... args) throws ReflectionException {
        try {
            // getDeclaredConstructor also finds non-public constructors, and setAccessible lets a
            // private one be called.
            Constructor constructor = type.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            return (T) constructor.newInstance(args);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public static <T> T create(Class type) throws ReflectionException {
        // Needs a no-argument constructor.
        return create(type, new Class[0]);
    }
}
