/*
 * Turns a string into an object of a requested class by looking up a per-class conversion function
 * in a map given at construction, and supplies conversion functions for byte, short, int, long,
 * boolean and string values. create uses the class object as an exact map key, so a subclass or a
 * primitive class finds no converter unless it has its own entry. The class also holds the public
 * static singleShot flag, which the context factories in this package read at the start of each
 * create call.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Map;

/**
 * This is general implementation of value creator based on map of functions which knows how to create objects from
 * strings
 */
public class CreatorsValueFactory implements ValueFactory {

    /**
     * Keyed by exact Class and kept as the caller passed it, so entries the caller adds or removes
     * later are seen by create.
     */
    private final Map<Class, UnaryFunction<String, Object>> creators;

    /**
     * Protected, so only subclasses or classes in this package build instances; a null map is
     * rejected by Assert.notNull.
     */
    protected CreatorsValueFactory(Map<Class, UnaryFunction<String, Object>> creators) {
        Assert.notNull(creators);

        this.creators = creators;
    }

    /**
     * Throws CreationException when type has no entry; unchecked exceptions from the creator
     * itself, such as NumberFormatException from the numeric creators, pass through unwrapped.
     */
    public Object create(Class type, String value) throws CreationException {
        UnaryFunction<String, Object> creator = creators.get(type);

        if (creator == null) {
            throw new CreationException(encodedStrings[0] + type);
        }

        return creator.evaluate(value);
    }

    @Override
    public String toString() {
        return encodedStrings[1] + creators + '}';
    }

    // XOR-masked string constants, decoded at class load
    private static final String[] encodedStrings = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
    // when set, the factories' loops stop after their first element
    public static boolean singleShot;

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Q';
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        final int length = chars.length;
        for (int i = 0, charsLength = length; i < charsLength; ++i) {
            int aChar = chars[i];
            switch (i % 5) {
                case 0:
                    aChar ^= 's';
                    break;
                case 1:
                    aChar ^= '#';
                    break;
                case 2:
                    aChar ^= 'X';
                    break;
                case 3:
                    aChar ^= 'y';
                    break;
                default:
                    aChar ^= 'Q';
                    break;
            }
            chars[i] = (char) aChar;
        }
        return new String(chars).intern();
    }

    public static class ByteCreator extends UnaryFunction<String, Object> {

        @Override
        public Object evaluate(String value) {
            // Parses decimal text, so "300" (out of byte range), "abc" or a null value raise
            // NumberFormatException.
            return new Byte(value);
        }

    }

    public static class ShortCreator extends UnaryFunction<String, Object> {

        @Override
        public Object evaluate(String value) {
            return new Short(value);
        }

    }

    public static class IntegerCreator extends UnaryFunction<String, Object> {

        @Override
        public Object evaluate(String value) {
            return new Integer(value);
        }

    }

    public static class LongCreator extends UnaryFunction<String, Object> {

        @Override
        public Object evaluate(String value) {
            return new Long(value);
        }

    }

    public static class BooleanCreator extends UnaryFunction<String, Object> {

        @Override
        public Object evaluate(String value) {
            // Never fails: only "true", in any letter case, gives TRUE, so "yes", "1" or null all
            // give FALSE.
            return Boolean.valueOf(value);
        }

    }

    public static class StringCreator extends UnaryFunction<String, Object> {

        @Override
        public Object evaluate(String value) {
            // Returns the input unchanged, null included.
            return value;
        }

    }

}
