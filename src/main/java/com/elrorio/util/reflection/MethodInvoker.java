/*
 * Calls methods reflectively. The static invoke overloads turn a name, declared parameter types or
 * argument classes into a predicate. They resolve it with MethodFinder.find on the target's class,
 * or on the target itself when it is a Class, then force accessibility and invoke. Every
 * exception, including the one raised when no method is found, is wrapped in ReflectionException.
 * An instance binds a predicate and an argument array so that evaluate can apply the same call to
 * many targets.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;

public class MethodInvoker<T> extends UnaryFunction<Object, T> {

    /**
     * When o is a Class, the method is looked up on that class and o is passed as receiver, which
     * Method.invoke ignores for static methods. A null o, or a lookup that returns null, causes a
     * NullPointerException in the try block, and that exception is wrapped as well.
     */
    public static <T> T invoke(Object o, UnaryPredicate<? super Method> predicate, Object... args) throws ReflectionException {

        try {

            Class clazz = (o instanceof Class) ? (Class) o : o.getClass();

            Method method = MethodFinder.find(clazz, predicate);

            method.setAccessible(true);

            // The cast is unchecked, so a wrong T surfaces as ClassCastException at the caller's
            // assignment, not here.
            return (T) method.invoke(o, args);

        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    public static <T> T invoke(Object o, String methodName, Class[] parameterTypes, Object... args)
            throws ReflectionException {

        // methodName is compiled as a regular expression by MethodNameEquals, so characters such
        // as '$' or '.' must be escaped to match literally.
        UnaryPredicate<? super Method> p = new MethodNameEquals(methodName).
                and(new MethodParametersEqual(true, parameterTypes));

        return invoke(o, p, args);
    }


    public static <T> T invoke(Object o, String methodName, Object... args) throws ReflectionException {

        // Parameter types are derived from the runtime arguments through ObjectClass. They are
        // matched with explicit set to false, leaving the exact comparison rule to
        // ReflectionTools.match.
        UnaryPredicate<? super Method> p = new MethodNameEquals(methodName).
                and(new MethodParametersEqual(false, Algorithms.copy(
                        TransformIterator.iterator(args, new ObjectClass()))));

        return invoke(o, p, args);

    }


    public static void setProperty(Object o, String propertyName, Object value)
            throws ReflectionException {

        // The setter name is strings[0] followed by propertyName unchanged, so propertyName must
        // be capitalised as the method name spells it.
        invoke(o, strings[0] + propertyName, value);

    }

    public static <T> T getProperty(Object o, String propertyName, Object value) throws ReflectionException {

        // Only the name is checked, not the parameter list, so the first method found under either
        // prefix is called with value as its argument.
        UnaryPredicate<? super Method> p = new MethodNameEquals(strings[4] + propertyName).
                or(new MethodNameEquals(strings[3] + propertyName));

        return invoke(o, p, value);

    }

    private final UnaryPredicate<? super Method> predicate;
    private final Object[] args;

    public MethodInvoker(UnaryPredicate<? super Method> predicate, Object... args) {
        Assert.notNull(predicate);
        this.predicate = predicate;
        this.args = args;
    }

    @Override
    public T evaluate(Object input) {
        try {
            // Reflection failures arrive as ReflectionException and are rethrown unchecked as
            // IllegalArgumentException, so evaluate fits the UnaryFunction signature.
            return invoke(input, predicate, args);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return strings[1] +
                predicate +
                strings[2] +
                Arrays.asList(args) +
                '}';
    }

    /**
     * Uses the same in-place XOR-and-intern scheme as the other classes in this package, with this
     * class's own five masks.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {

            int mask;
            switch (i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 28;
                    break;
                default:
                    mask = 24;
            }

            chars[i] = (char) (chars[i] ^ mask);

        }

        return new String(chars).intern();
    }

    /**
     * Declared after decodeString, but that is harmless because static methods can be called from
     * any static initializer.
     */
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * Single-character inputs get one extra XOR with 0x18 before decodeString runs.
     */
    private static char[] prepareChars(final String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x18);
        }

        return chars;
    }

}
