/*
 * Looks up java.lang.reflect.Method objects on a class by a predicate, either through the static
 * helpers or as a function object applied to classes. find searches a class's declared methods and
 * then climbs the superclass chain. findSetters and findGetters instead filter the merged public
 * and declared methods of one class by name patterns from the strings table, combined with a
 * caller predicate. The strings table is filled once, during class initialization, by
 * decodeString.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Collection;

public class MethodFinder extends UnaryFunction<Class, Method> {

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * A null clazz returns null, and so does a search that reaches the top of the chain without a
     * match. For Object, interfaces and primitives, getSuperclass returns null, which ends the
     * recursion. Superinterfaces are never visited.
     */
    public static Method find(Class clazz, UnaryPredicate<? super Method> predicate) {

        Method method = null;

        if (clazz != null) {

            Method[] methods = clazz.getDeclaredMethods();

            method = Algorithms.find(methods, predicate);

            // The search climbs only when this class has no match, so a method declared lower in
            // the hierarchy wins over an inherited one that also satisfies the predicate.
            if (method == null) {

                method = find(clazz.getSuperclass(), predicate);

            }

        }

        return method;
    }

    public static Method[] findSetters(Class clazz, UnaryPredicate<Method> predicate) {

        // A method must both match the pattern in strings[0] and pass the caller's predicate to be
        // kept.
        Collection<Method> methods = Algorithms.copyIf(getMethods(clazz),
                new MethodNameEquals(strings[0]).and(predicate));

        return methods.toArray(new Method[methods.size()]);
    }

    public static Method[] findGetters(Class clazz, UnaryPredicate<Method> predicate) {

        Collection<Method> methods = Algorithms.copyIf(getMethods(clazz),
                new MethodNameEquals(strings[2]).or(new MethodNameEquals(strings[3])).and(predicate));

        return methods.toArray(new Method[methods.size()]);
    }

    /**
     * getMethods supplies public methods, inherited ones included, and getDeclaredMethods adds
     * this class's non-public ones. Unlike find, clazz must not be null here, or the first call
     * throws NullPointerException.
     */
    private static Collection<Method> getMethods(Class clazz) {
        Collection<Method> methods = CollectionTools.set(clazz.getMethods());
        methods.addAll(CollectionTools.set(clazz.getDeclaredMethods()));
        return methods;
    }

    /**
     * Fixed at construction and used on every evaluate call. The constructor asserts that it is
     * not null.
     */
    private final UnaryPredicate<? super Method> predicate;


    public MethodFinder(UnaryPredicate<? super Method> predicate) {
        Assert.notNull(predicate);
        this.predicate = predicate;
    }


    @Override
    public Method evaluate(Class input) {
        // A null input reaches find and yields null rather than an exception.
        return find(input, predicate);
    }


    @Override
    public String toString() {
        return strings[1] +
                predicate +
                '}';
    }


    /**
     * XORs each character in place with one of five masks, chosen by index modulo 5, then interns
     * the result. The array passed in is overwritten.
     */
    private static String decodeString(char[] chars) {

        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {

            int mask;
            switch (i % 5) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 47;
                    break;
                default:
                    mask = 13;
            }

            chars[i] = (char) (chars[i] ^ mask);

        }

        return new String(chars).intern();
    }

    /**
     * A one-character input is XORed twice: once here with 0xd, and again in decodeString with the
     * index-0 mask.
     */
    private static char[] prepareChars(final String string) {

        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0xd);
        }

        return chars;
    }

}
