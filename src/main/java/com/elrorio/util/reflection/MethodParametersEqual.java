/*
 * Accepts a method whose parameter types correspond to a fixed list. The comparison is delegated
 * to ReflectionTools.match together with the explicit flag. MethodInvoker passes true with
 * declared types and false with types taken from runtime arguments; ObjectProperty passes true
 * with a single property type.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

public class MethodParametersEqual extends UnaryPredicate<Method> {

    private final boolean explicit;
    /**
     * The array is stored by reference, so later changes the caller makes to it change what this
     * predicate accepts.
     */
    private final Class[] parameterTypes;


    public MethodParametersEqual(boolean explicit, Class... parameterTypes) {
        this.explicit = explicit;
        // Both flags and types are forwarded unchanged to ReflectionTools.match on every
        // evaluation.
        this.parameterTypes = parameterTypes;
    }


    public MethodParametersEqual(boolean explicit, Collection<Class> parameterTypes) {
        // Converts the collection to an array in its iteration order, which therefore becomes the
        // expected parameter order.
        this(explicit, parameterTypes.toArray(new Class[parameterTypes.size()]));
    }


    @Override
    public boolean evaluate(Method input) {
        // Compares the method's own declared parameter types against the stored list.
        return ReflectionTools.match(input.getParameterTypes(), parameterTypes, explicit);
    }

    @Override
    public String toString() {
        // The output is strings[0], the explicit flag, strings[1], the type list and a closing
        // brace.
        return strings[0] +
                explicit +
                strings[1] +
                Arrays.asList(parameterTypes) +
                '}';
    }

    /**
     * XORs each character in place with a mask cycling through five values by index, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {

            int mask;
            switch (i % 5) {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 70;
                    break;
                default:
                    mask = 110;
            }

            chars[i] = (char) (chars[i] ^ mask);

        }

        return new String(chars).intern();
    }

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * A one-character input is XORed with 0x6e here before decodeString's pass.
     */
    private static char[] prepareChars(final String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x6e);
        }

        return chars;
    }

}
